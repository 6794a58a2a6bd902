/*
 * Pairs a Banner with the int pop_times, both read back through plain getters; banner_info is null
 * when absent.
 */
package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.Banner;
import com.cyvetec.comic.rest.model.BaseModel;

public class PopWindownResponse extends BaseModel {

    private Banner banner_info;
    private int pop_times;

    public Banner getBanner_info() {
        return banner_info;
    }

    public int getPop_times() {
        return pop_times;
    }
}
