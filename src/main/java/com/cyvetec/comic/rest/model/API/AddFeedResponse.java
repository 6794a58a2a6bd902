/*
 * Adds no fields or behaviour of its own, so any response data comes only from BaseModel's
 * members.
 */
package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;

public class AddFeedResponse extends BaseModel {
}
