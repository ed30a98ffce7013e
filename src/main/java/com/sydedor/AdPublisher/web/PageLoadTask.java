package com.sydedor.AdPublisher.web;

import android.os.AsyncTask;

import com.sydedor.AdPublisher.UrlFetcher;

class PageLoadTask extends AsyncTask<String, String, String> {
	private String url;
	final AdPageLoader owner;

	PageLoadTask(AdPageLoader adPageLoader) {
		super();
		owner = adPageLoader;
	}

	@Override
	protected String doInBackground(String... params) {
		url = params[0];
		String result = null;
		if(url != null){
	    	result = new UrlFetcher().fetch(url, "", owner.webView.getContext());
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(owner.webView.listener != null){
			owner.webView.listener.showLoading(false, null);
			owner.webView.listener.onResult(url, result);
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(owner.webView.listener != null){
			owner.webView.listener.showLoading(true, "请稍后...");
		}
	}

}
