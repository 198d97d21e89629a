/*
 * The routing screen's origin/destination info panel: a framework Fragment that shows
 * fragment_odinfo. The host activity implements InteractionListener.
 */
package ir.belrevex.routing.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.belrevex.routing.AppResources;

public class ODInfoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
		return layoutInflater.inflate(AppResources.Layout.fragment_odinfo, parent, false);
	}

	public interface InteractionListener {
	}
}
