/*
 * Lists purchasable exercise packs read from the local database and starts a purchase through
 * BaseActivity when a row is tapped; if all exercises are already unlocked, a dialog says so
 * instead. The handler is registered with the activity in onCreateView and passed with each
 * purchase, so results come back as ALL_EXERCISES_PURCHASED or UPDATE_EXERCISE_COUNT. Both
 * messages refresh the list and update the free exercise counter here and in the host, which may
 * be MainActivity or HtmlViewActivity.
 */
package com.zenrefen.de.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zenrefen.de.BaseActivity;
import com.zenrefen.de.HtmlViewActivity;
import com.zenrefen.de.MainActivity;
import com.zenrefen.de.ZenreFen;
import com.zenrefen.de.R;
import com.zenrefen.de.adapters.PurchasableItemsAdapter;
import com.zenrefen.de.database.DBZenreFen;
import com.zenrefen.de.model.PurchableItems;

import java.util.ArrayList;

public class FragmentBuyMoreExercise extends Fragment {

    public static final String TAG = "FragmentBuyMoreExercise";

    /**
     * Message codes the activity sends back to mBuyMoreExerciseHandler after a purchase.
     */
    public static final int ALL_EXERCISES_PURCHASED = 100;
    public static final int UPDATE_EXERCISE_COUNT = 101;
    View mainView;
    DBZenreFen db;
    ArrayList<PurchableItems> purchasableItems;
    ListView listPurchasableItems;
    PurchasableItemsAdapter purchasableItemsAdapter;
    private TextView mTxtFreeExerciseCounter;
    private RelativeLayout mRlFreeExerciseCounterContainer;

    /**
     * The handler is bound to the looper of the thread that constructs the fragment; it uses views
     * set in initViews, so messages must come after onCreateView.
     */
    public Handler mBuyMoreExerciseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ALL_EXERCISES_PURCHASED: {
                    // Once everything is bought, the counter in this fragment is hidden for good.
                    mRlFreeExerciseCounterContainer.setVisibility(View.GONE);
                    purchasableItemsAdapter.refreshRecords(purchasableItems);
                    // The cast to MainActivity throws when the host is HtmlViewActivity, and the
                    // catch then hides the counter in its detail fragment instead.
                    try {
                        ((MainActivity) getActivity()).hideFreeExerciseCounterView();
                    } catch (Exception e) {
                        ((HtmlViewActivity) getActivity()).mHtmlViewFragment.structDetailFragment.hideFreeExerciseCounterView();
                    }
                }
                break;
                case UPDATE_EXERCISE_COUNT: {
                    ((BaseActivity) getActivity()).setExerciseRemainCounter(mTxtFreeExerciseCounter);
                    // The list passed in is the one loaded in init; it is not read again from the
                    // database here.
                    purchasableItemsAdapter.refreshRecords(purchasableItems);
                    // The same cast fallback as above picks which host counter view gets the new
                    // remaining count.
                    try {
                        ((BaseActivity) getActivity()).setExerciseRemainCounter(((MainActivity) getActivity()).mTxtFreeExerciseCounter);//called for MainActivity
                    } catch (Exception e) {
                        ((BaseActivity) getActivity()).setExerciseRemainCounter(((HtmlViewActivity) getActivity()).mHtmlViewFragment.structDetailFragment.mTxtFreeExerciseCounter);
                    }
                }
                break;
            }

            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainView = inflater.inflate(R.layout.fragment_buy_more_exercises, null);

        // init needs the inflated view; the handler is then registered with the activity so
        // purchase results can reach it.
        init();
        ((BaseActivity) getActivity()).setBuyFragmentHandler(mBuyMoreExerciseHandler);
        return mainView;
    }


    private void init() {
        // The items are loaded once, when the view is created.
        db = new DBZenreFen(getActivity());
        db.openDB();
        purchasableItems = db.getAllPurchasableItems();
        db.closeDB();
        purchasableItemsAdapter = new PurchasableItemsAdapter(getActivity(), R.layout.single_purchasable_item, purchasableItems);
        initViews();
    }

    private void initViews() {
        listPurchasableItems = (ListView) mainView.findViewById(R.id.list_buyable_items);

        mTxtFreeExerciseCounter = (TextView) mainView.findViewById(R.id.cf_txt_free_exercise_counter);
        mRlFreeExerciseCounterContainer = (RelativeLayout) mainView.findViewById(R.id.rl_free_exercise_counter);

        ((BaseActivity) getActivity()).setExerciseRemainCounter(mTxtFreeExerciseCounter);

        // The counter container is made visible only inside HtmlViewActivity and only while not
        // all exercises are bought; otherwise its visibility comes from the layout.
        if (getActivity() instanceof HtmlViewActivity) {
            if (!ZenreFen.getHasAllExercisesPurchased(getActivity())) {
                mRlFreeExerciseCounterContainer.setVisibility(View.VISIBLE);
            }
        }

        setViews();
    }

    private void setViews() {
        listPurchasableItems.setAdapter(purchasableItemsAdapter);
        viewEventListeners();
    }

    private void viewEventListeners() {
        ((ImageView) mainView.findViewById(R.id.btn_action_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        ((ImageView) mainView.findViewById(R.id.img_action_logo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        listPurchasableItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checked on each tap, so a full purchase made elsewhere blocks further buying.
                if (ZenreFen.getHasAllExercisesPurchased(getActivity())) {
                    allExercisePurchasedDialog();
                } else {
                    buyPurchasableItem(position);
                }
            }
        });

    }

    // This will start the activity to enable feature of inApp billing
    public void buyPurchasableItem(int pos) {
        // The position indexes purchasableItems directly, which matches the order the adapter was
        // given.
        PurchableItems purchableItem = purchasableItems.get(pos);
        if (purchableItem.equals("com.zenrefen.de.10credits")) {

        } else if (purchableItem.equals("com.zenrefen.de.25credits")) {

        } else if (purchableItem.equals("com.zenrefen.de.100credits")) {

        }

        // The "allcredits" product goes through purchaseAllExercise and any other product id
        // through purchaseExercise; both receive this fragment's handler for the result.
        if (purchableItem.productId.equals("com.zenrefen.de.allcredits")) {
            ((BaseActivity) getActivity()).purchaseAllExercise(purchableItem.productId, mBuyMoreExerciseHandler);
        } else {
            ((BaseActivity) getActivity()).purchaseExercise(purchableItem.productId, mBuyMoreExerciseHandler);
        }
    }

    /**
     * Dialog to show message to user
     */
    public void allExercisePurchasedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The message is in German, and the only button just closes the dialog.
        builder.setMessage("Sie haben bereits alle Aufgaben freigeschaltet!")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

}
