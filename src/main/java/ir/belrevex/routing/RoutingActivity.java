/*
 * Fades out the layout's first fragment three seconds after creation, using a delayed task on a
 * handler whose pending work is cleared on destroy.
 */
package ir.belrevex.routing;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import ir.belrevex.routing.fragment.ODInfoFragment;

public class RoutingActivity extends AppCompatActivity implements ODInfoFragment.InteractionListener {
	private Fragment firstFragment;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(AppResources.Layout.activity_routing);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				animateFirstFragment();
			}
		}, 3000L);
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending callback, so the delayed hide cannot run against a
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void animateFirstFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(
				android.R.animator.fade_in,
				android.R.animator.fade_out);
		firstFragment = fragmentManager.findFragmentById(AppResources.Ids.fragment1);
		if (!firstFragment.isHidden()) {
			fragmentTransaction.hide(firstFragment);
			// The delayed task may fire after state has been saved, where commit would throw; this
			// variant accepts losing the change instead.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
}
