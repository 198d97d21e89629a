/*
 * Hosts two fragments declared in the activity layout and wires one button to each. A click fades
 * that button's fragment in or out and relabels the button. Both nested fragment classes inflate
 * the same labeled text layout. Only the first keeps its text view and writes that text into its
 * saved state.
 */
package ir.belrevex.routing;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class FragmentHideShow extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(AppResources.Layout.activity_fragment_hide_show);
		FragmentManager fragmentManager = getFragmentManager();
		// Fragments are looked up once, after setContentView has created them, and each listener
		// keeps that instance for all later clicks.
		setupToggle(AppResources.Ids.frag1hide, fragmentManager.findFragmentById(AppResources.Ids.fragment1));
		setupToggle(AppResources.Ids.frag2hide, fragmentManager.findFragmentById(AppResources.Ids.fragment2));
	}

	// Wires the button with the given id to toggle the visibility of the fragment
	void setupToggle(int id, final Fragment fragment) {
		final Button button = (Button)findViewById(id);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(
						android.R.animator.fade_in,
						android.R.animator.fade_out);
				// The hidden state is read on every click, so the button text names the next
				// action: a hidden fragment is shown and the button then reads Hide.
				if (fragment.isHidden()) {
					fragmentTransaction.show(fragment);
					button.setText("Hide");
				} else {
					fragmentTransaction.hide(fragment);
					button.setText("Show");
				}
				fragmentTransaction.commit();
			}
		});
	}

	public static class FirstFragment extends Fragment {
		TextView label;

		@Override
		public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
			View view = layoutInflater.inflate(AppResources.Layout.labeled_text_edit, parent, false);
			label = (TextView) view.findViewById(AppResources.Ids.text);
			return view;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// This relies on label having been set in onCreateView; the text is stored under the
			// key text.
			outState.putCharSequence("text", label.getText());
		}
	}

	public static class SecondFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
			return layoutInflater.inflate(AppResources.Layout.labeled_text_edit, parent, false);
		}
	}

}
