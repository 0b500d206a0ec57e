package com.calvenix.utils;

import app.items.Album;
import app.items.Artist;
import app.items.Song;

import common.app.items.UserInfo;

import java.util.ArrayList;

/**
 * App-wide state shared by the screens and PlayerService.
 */
public class AppState {

    // the server address setting, read by every SessionManager
    public static String serverUrl;
    public static String searchQuery = "";

    // the play queue, where it came from, and whether it was replaced
    public static ArrayList<Song> playlist = new ArrayList<>();
    public static String currentCategory = "";
    public static boolean playlistChanged;
    public static int playPosition;
    // a song was picked; the player panel expands and clears it
    public static boolean playRequested;
    public static boolean isOnline = true;

    public static UserInfo userInfo = new UserInfo("guest", "Guest", "", "", "", "");
    public static boolean isLogged;

    public static boolean nativeAdsEnabled;
    public static String nativeAdNetwork = "";
    public static String nativeAdId = "";

    // device media caches
    public static ArrayList<Album> albums = new ArrayList<>();
    public static ArrayList<Artist> artists = new ArrayList<>();

    public static boolean appRunning;
    public static boolean isFromPush;
    public static boolean isFromNotification;
    public static String pushCatId = "0", pushCatName = "", pushArtistId = "0", pushArtistName = "",
            pushAlbumId = "0", pushAlbumName = "";
}
