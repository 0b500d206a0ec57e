/*
 * Pager adapter that inflates one row_banner page per Banner, puts the banner's name on it and, on
 * tap, starts SongByCatActivity with the banner's type, id, name and songs. Each page is its own
 * key: instantiateItem adds the view and returns it, isViewFromObject compares by identity, and
 * destroyItem removes that same view.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.calvenix.country.R;
import com.calvenix.country.SongByCatActivity;

import java.util.ArrayList;

import app.models.Banner;

/**
 * Banner pages: each shows the banner name over the placeholder art; a tap opens its songs.
 */
public class BannerPagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Held by reference, so after the caller changes this list, notifyDataSetChanged is needed for
     * the pager to see the new count.
     */
    private final ArrayList<Banner> banners;

    public BannerPagerAdapter(Context context, ArrayList<Banner> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only for the exact view returned by instantiateItem for that position.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Not attached on inflate; the page is added to the container below, as a PagerAdapter
        // must do itself.
        View page = LayoutInflater.from(context).inflate(R.layout.row_banner, container, false);
        // Declared final so the click listener can capture this page's banner.
        final Banner banner = banners.get(position);
        ((TextView) page.findViewById(R.id.tv_name)).setText(banner.getName());
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SongByCatActivity.class);
                // The type extra is the localized banner string, not a fixed key.
                intent.putExtra("type", context.getString(R.string.banner));
                intent.putExtra("id", banner.getId());
                intent.putExtra("name", banner.getName());
                intent.putExtra("songs", banner.getSongs());
                context.startActivity(intent);
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
