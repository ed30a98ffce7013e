// Stand-in for the Youmi offer wall SDK: the wall has no offers, so detail loads fail and no points change.
package ad.manager.os.df;

public class AppDetailObject extends AppSummaryObject {
    private String googleAdDownloadUrl;
    private String taskSteps;
    private int points;
    private String iconUrl;
    private String appName;
    private String versionName;
    private String appSize;
    private String appCategory;
    private String description;
    private String[] screenShotUrls = new String[0];
    private int rewardsCount;

    public String getGoogleAdDownloadUrl() {
        return googleAdDownloadUrl;
    }

    public String getTaskSteps() {
        return taskSteps;
    }

    public int getPoints() {
        return points;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAppSize() {
        return appSize;
    }

    public String getAppCategory() {
        return appCategory;
    }

    public String getDescription() {
        return description;
    }

    public String[] getScreenShotUrls() {
        return screenShotUrls;
    }

    public int getRewardsCount() {
        return rewardsCount;
    }
}
