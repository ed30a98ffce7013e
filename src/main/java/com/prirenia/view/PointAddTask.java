/*
 * Posts a point-add request and, when it finishes, sets the manager's isOK to whether the result
 * carried no error.
 */
package com.prirenia.view;

import com.prirenia.api.RestApiPostTask;
import com.prirenia.beans.RestApiResult;

class PointAddTask extends  RestApiPostTask {
	final PointManager manager;
	PointAddTask(PointManager manager,String restApiVerb){
		super(restApiVerb);
		this.manager=manager;	
	}

	protected void onPostExecute(RestApiResult result) {
		super.onPostExecute(result);
		manager.isOK = result.getError() == null ? true : false;
	}
}
