// Stand-in for the offer wall SDK's ad summary under its second package name: an empty, serializable record.
package fdg.ewa.wda.os.df;

import java.io.Serializable;

public class AppSummaryObject implements Serializable {
}
