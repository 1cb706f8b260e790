/*
 * Shows an info fragment whose ScrollView holds ten text views, and scrolls to one of them when
 * the "info" argument is nonzero. On view creation it stores navigation values 0 and 4 in shared
 * preferences, finds the views, and swaps the tenth view's text when Config.IS_PAID is "yes". The
 * Up button reads those two values back and passes them to MainActivity.Back.
 */
package lt.lannerex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import lt.lannerex.app.util.Config;

public class Info extends SherlockFragment {

    private ScrollView svInfo;
    private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10, tvToScroll;
    /**
     * 0 means no scroll, and 1 through 10 select tv1 through tv10 in focusOnView.
     */
    private int infoScroll = 0;
    private SharedPreferences prefs;
    private SherlockFragmentActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getSherlockActivity();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment must be created with arguments. A missing "info" key reads as 0, so nothing
        // scrolls.
        infoScroll = getArguments().getInt("info");
        prefs = activity.getSharedPreferences(getString(R.string.get_prefs), Context.MODE_PRIVATE);
        // These two values are what the Up handler later reads back and passes to
        // MainActivity.Back.
        prefs.edit().putInt(getString(R.string.navigation_kel), 0).commit();
        prefs.edit().putInt(getString(R.string.navigation_vez), 4).commit();
        svInfo = (ScrollView) getView().findViewById(R.id.svInfo);
        tv1 = (TextView) getView().findViewById(R.id.tvInfo1);
        tv2 = (TextView) getView().findViewById(R.id.tvInfo2);
        tv3 = (TextView) getView().findViewById(R.id.tvInfo3);
        tv4 = (TextView) getView().findViewById(R.id.tvInfo4);
        tv5 = (TextView) getView().findViewById(R.id.tvInfo5);
        tv6 = (TextView) getView().findViewById(R.id.tvInfo6);
        tv7 = (TextView) getView().findViewById(R.id.tvInfo7);
        tv8 = (TextView) getView().findViewById(R.id.tvInfo8);
        tv9 = (TextView) getView().findViewById(R.id.tvInfo9);
        tv10 = (TextView) getView().findViewById(R.id.tvInfo10);
        if (Config.IS_PAID.equals("yes")) {
            tv10.setText(getString(R.string.tvInfo11));
        }
        // This must run after the text view fields are assigned, because focusOnView reads them.
        focusOnView();
    }

    private final void focusOnView() {

        switch (infoScroll) {
            case 1:
                tvToScroll = tv1;
                break;
            case 2:
                tvToScroll = tv2;
                break;
            case 3:
                tvToScroll = tv3;
                break;
            case 4:
                tvToScroll = tv4;
                break;
            case 5:
                tvToScroll = tv5;
                break;
            case 6:
                tvToScroll = tv6;
                break;
            case 7:
                tvToScroll = tv7;
                break;
            case 8:
                tvToScroll = tv8;
                break;
            case 9:
                tvToScroll = tv9;
                break;
            case 10:
                tvToScroll = tv10;
                break;
        }

        // Posting defers the scroll to a later main-thread message, so tvToScroll.getTop is read
        // after onViewCreated rather than during it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (infoScroll != 0) {
                    // The y target is the chosen view's top within the scroll content, and the x
                    // argument is infoScroll itself.
                    svInfo.scrollTo(infoScroll, tvToScroll.getTop());

                }
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Without this flag onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        activity.getSupportMenuInflater().inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        // Returns false in every case, so the selection also passes on to other handlers after
        // Back runs.
        switch (item.getItemId()) {
            case android.R.id.home:
                ((MainActivity) getActivity()).Back(prefs.getInt(getString(R.string.navigation_kel), 0), prefs.getInt(getString(R.string.navigation_vez), 0));
                break;

        }
        return false;
    }

}
