/*
 * Tracks one download for one ListView row. It turns download callbacks into status codes and
 * sizes on the inherited app object, and repaints that row while it is on screen. onLoading
 * samples progress every 2 s to build a speed string, and the waiting, success, error, cancel and
 * finish callbacks reset that sample. Every UI change goes through updateListViewItem, which maps
 * the adapter position to a visible child and reads its DownloadViewHolder tag; rows off screen
 * are skipped.
 */
package com.melvilia.tool.download;

import android.view.View;
import android.widget.ListView;

import com.melvilia.tool.R;
import com.melvilia.tool.download.base.BaseDownloadAdapter;
import org.xutils.common.Callback;

import java.io.File;
import java.text.DecimalFormat;

public class DownloadListenerImpl extends OnDownloadListener {

    /**
     * Internal state codes passed to updateListViewItem; they are separate from the app.BTN_STATUS
     * values that the switch writes.
     */
    private static final int ON_CANCELLED = 0;
    private static final int ON_LOADING = 1;
    private static final int ON_START = 2;
    private static final int ON_FAILURE = 3;
    private static final int ON_SUCCESS = 4;
    private static final int ON_INSTALLING = 5;
    private ListView listView;
    private int position = 0;
    /**
     * Compared with BaseDownloadAdapter.FROM_DOWNLOAD_MANAGER_ACTIVITY to choose the detailed row
     * display with sizes and speed.
     */
    private int fromType = 0;
    /**
     * Baseline for the speed sample; a lastTime of 0 means no baseline has been taken yet.
     */
    private long lastTime = 0;
    private long lastLength = 0;
    private DecimalFormat df = new DecimalFormat("0.00");


    public DownloadListenerImpl(ListView listView, int position) {
        this(listView, position, 0);
    }
    
    public DownloadListenerImpl(ListView listView, int position, int fromType) {
        this.listView = listView;
        this.position = position;
        this.fromType = fromType;
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void cancel() {

    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
    	/**计算下载速度*/
    	double speed = 0;
    	if(lastTime!=0){
    		long mTime = System.currentTimeMillis();
    		if(mTime-lastTime>=2000){
    			// Length delta per millisecond, shown as kb/s. For example, 4,096,000 more over
    			// 2000 ms gives 2048, which is at least 1024, so it shows as 2.00mb/s. Between
    			// samples the previous speed string stays in place.
    			speed = (current-lastLength)*1.0/(mTime-lastTime);
    			if (speed >= 1024) {
    				app.setSpeed(df.format(speed / 1024) + "mb/s");
    			} else {
    				app.setSpeed(df.format(speed) + "kb/s");
    			}
    			// Moves the baseline forward, so each figure covers only the last interval rather
    			// than the whole download.
    			lastTime = mTime; 
    			lastLength = current; 
    		}
    	}else{
    		// Seeds the baseline at the current time, so the first speed appears about 2 s after
    		// loading starts.
    		lastTime = System.currentTimeMillis();
    		lastLength = current; 
    	}
        updateListViewItem(ON_LOADING, total, current);
    }

    @Override
    public void onSuccess(File result) {
    	// Resets the baseline so a later restart begins sampling afresh instead of measuring
    	// across the gap.
    	lastLength = 0;
    	lastTime = 0;  
        updateListViewItem(ON_SUCCESS, 0, 0);
    }

    @Override
    public void OnInstalling() {
        updateListViewItem(ON_INSTALLING, 0, 0);
    }
    
    @Override
    public void onWaiting() {
    	lastLength = 0;
    	lastTime = 0;  
        updateListViewItem(ON_START, 0, 0);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    	lastLength = 0;
    	lastTime = 0;  
        updateListViewItem(ON_FAILURE, 0, 0);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    	lastLength = 0;
    	lastTime = 0;  
        updateListViewItem(ON_CANCELLED, 0, 0);
    }

    @Override
    public void onFinished() {
    	// Clears the sampling state without touching the row.
    	lastLength = 0;
    	lastTime = 0;
    }

    /**
     * 根据实际绘制view 这里涉及到ListView的重用问题, 这里只是处理可见区域的view,
     * 看不到的view, 会被getView方法重新进行数据设置
     *
     * @param state
     */
    private void updateListViewItem(int state, long totle, long current) {
    	if(position<0){
            return;
        }
        if (listView == null) {
            return;
        }
        int firstVisibleItemPosition = listView.getFirstVisiblePosition();
        // Holds the row's child index: position plus header rows, minus the first visible list
        // position. With position 10, one header and first visible 7, the row is child 4; a
        // negative value means the row has scrolled above the view.
        int lastVisibleItemPosition = position - firstVisibleItemPosition + listView.getHeaderViewsCount();
        if (lastVisibleItemPosition < 0) {
            return;
        }
        // getChildAt returns null when the row lies below the last visible child, so that case
        // also stops here.
        View _view = listView.getChildAt(lastVisibleItemPosition);
        if (_view == null) {
            return;
        }
        // The tag must be the DownloadViewHolder that the adapter attached; a row without a tag is
        // ignored.
        DownloadViewHolder item = (DownloadViewHolder) _view.getTag();
        if (item == null){
        	return;
        }
        switch (state) {
	    	case ON_LOADING: {
	    		// Lengths are stored in app before the format calls below read them back, so this
	    		// order matters.
	    		app.BTN_STATUS = 2;
		        app.setDownloadedLength(current);
		        app.setDownloadTotal(totle);
		        item.button.setEnabled(true);
	            if(fromType==BaseDownloadAdapter.FROM_DOWNLOAD_MANAGER_ACTIVITY){
	                item.currentSize.setText(app.formatCurrentSize());
	                item.currentSize.setTextColor(_view.getContext().getResources().getColor(R.color.tool_green));
	                item.totalSize.setText("/"+app.formatTotalSize());
	            	item.speed.setText(app.getSpeed());
	            	item.button.setText("暂停");
	            }else{
	            	item.button.setText(app.format2Progress() + "%");
	            }
                // Clears the secondary bar, which the cancelled state uses on the download manager
                // screen to show frozen progress.
                item.progressBar.setSecondaryProgress(0);
		        item.progressBar.setProgress(app.format2Progress());
		        item.button.setBackgroundResource(R.drawable.button_download_selector);
	            break;
	    	}
	        case ON_SUCCESS: {
	            item.button.setText("安装");
	            item.button.setEnabled(true);
	            item.progressBar.setProgress(0);
	            item.button.setBackgroundResource(R.drawable.button_start_selector);
	            break;
	        }
	        case ON_INSTALLING: {
	            app.BTN_STATUS = 6;
	            item.button.setText("安装中");
	            item.button.setEnabled(false);
	            item.progressBar.setProgress(0);
	            item.button.setBackgroundResource(R.drawable.button_start_selector);
	            break;
	        }
	        case ON_START: {
	            app.BTN_STATUS = 1;
	            item.button.setText("等待");
	            item.button.setEnabled(false);
	            item.button.setBackgroundResource(R.drawable.button_download_selector);
	            break;
	        }
	        case ON_FAILURE: {
	            app.BTN_STATUS = 4;
	            item.button.setText("重试");
	            item.button.setEnabled(true);
	            item.progressBar.setProgress(0);
	            item.button.setBackgroundResource(R.drawable.button_download_selector);
	            break;
	        }
	        case ON_CANCELLED: {
	            app.BTN_STATUS = 3;
	            item.button.setEnabled(true);
	            item.button.setText("继续");
	            item.button.setBackgroundResource(R.drawable.button_download_selector);
	            // On the download manager screen a paused download shows its progress on the
	            // secondary bar with orange size text; elsewhere the primary bar keeps it.
	            if(fromType==BaseDownloadAdapter.FROM_DOWNLOAD_MANAGER_ACTIVITY){
	                item.currentSize.setText(app.formatCurrentSize());
	                item.currentSize.setTextColor(_view.getContext().getResources().getColor(R.color.tool_orange));
	                item.totalSize.setText("/"+app.formatTotalSize());
	            	item.speed.setText("已暂停");
	    	        item.progressBar.setProgress(0);
	    	        item.progressBar.setSecondaryProgress(app.format2Progress());
	    	    }else{
	    	        item.progressBar.setProgress(app.format2Progress());
	    	    }
	            break;
	        }
	        default:
	            break;
        }
    }
}
