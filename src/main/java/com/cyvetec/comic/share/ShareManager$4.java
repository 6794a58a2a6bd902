package com.cyvetec.comic.share;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.util.RetrofitErrorUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles the share report. Success needs no action, and a failure goes to
 * RetrofitErrorUtil.showRetrofitError.
 */
class ShareManager$4
	implements Callback<EmptyDataResponse>
  {
  final ShareManager manager;

	  ShareManager$4(ShareManager manager)
  {
    this.manager = manager;
  }

  @Override
  public void success(EmptyDataResponse emptyDataResponse, Response response)
  {
  }

  @Override
  public void failure(RetrofitError retrofitError)
  {
      RetrofitErrorUtil.showRetrofitError(KKMHApp.getInstance(),retrofitError);
  }
}
