/*
 * Serializable holder for a user's id, name, e-mail, phone, password and login type, all set in
 * the constructor, with getters for id, name and e-mail.
 */
package common.app.items;

import java.io.Serializable;

public class UserInfo implements Serializable {

    private String id, name, email, phone, password, loginType;

    public UserInfo(String id, String name, String email, String phone, String password, String loginType) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.password = password;
        this.loginType = loginType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
