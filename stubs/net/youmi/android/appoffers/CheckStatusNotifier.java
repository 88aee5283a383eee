// Stand-in for the Youmi offers SDK (an ad service no registry serves): only the callbacks that
// MainActivity implements. Nothing here calls them.
package net.youmi.android.appoffers;

import android.content.Context;

public interface CheckStatusNotifier {

	void onCheckStatusConnectionFailed(Context context);

	void onCheckStatusResponse(Context context, boolean arg1, boolean arg2, boolean arg3);
}
