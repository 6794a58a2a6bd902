/*
 * Wraps a list of users behind a single getter; the list has no default value and may be null.
 */
package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.User;

import java.util.List;

public class AuthorListResponse extends BaseModel {

    private List<User> users;

    public List<User> getUsers() {
        return users;
    }
}
