/*
 * Asks the user for a product quantity in a dialog that shares the activity-scoped
 * ProductDetailsViewModel keyed by product id. The confirm button only hands the typed text to
 * validateQuantityInput. The outcome comes back through LiveData: a new quantity closes the
 * dialog, and an error type shows a message, for a stock error after replacing the input with the
 * available stock. Observers are registered on the host activity in onCreate and removed in
 * onDestroy.
 */
package com.obvizo.v2.commerce.core.catalog.detail.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;

public class CatalogQuantityCustomDialogFragment extends DialogFragment {

    public static final String TAG = CatalogQuantityCustomDialogFragment.class.getSimpleName();
    private static final String EXTRA_PRODUCTID_KEY = "EXTRA_PRODUCTID_KEY";

    private AlertDialog alertDialog;
    private EditText quantityEdit;
    private GBTextView mTvError;
    private ProductDetailsViewModel mViewModel;
    private String mProductId;

    /**
     * Used by the system to recreate the dialog; the product id comes back from the arguments.
     */
    public CatalogQuantityCustomDialogFragment() {
    }

    /**
     * The id goes into the arguments and nowhere else, because onCreate always reads it from
     * there, including after recreation.
     */
    public CatalogQuantityCustomDialogFragment(String productId) {
        Bundle args = new Bundle();
        args.putString(EXTRA_PRODUCTID_KEY, productId);
        setArguments(args);
    }

    /**
     * A non-null quantity means the input was accepted. Observing an active owner delivers a value
     * the LiveData already holds right away, in onCreate, before onCreateDialog builds the dialog.
     * The null and isShowing checks stop that value from closing the dialog.
     */
    private Observer<Integer> productQuantityObserver = new Observer<Integer>() {
        @Override
        public void onChanged(@Nullable Integer integer) {
            if (integer != null && alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
    };

    private Observer<ProductDetailsViewModel.QuantityErrorType> quantityErrorTypeObserver = new Observer<ProductDetailsViewModel.QuantityErrorType>() {
        @Override
        public void onChanged(@Nullable ProductDetailsViewModel.QuantityErrorType quantityErrorType) {
            if (quantityErrorType != null) {
                switch (quantityErrorType) {
                    case INVALID_QUANTITY:
                        if (alertDialog != null && alertDialog.isShowing() && mTvError != null) {
                            mTvError.setVisibility(View.VISIBLE);
                            mTvError.setText(Languages.getCommerceDetailsInvalidQuantity());
                        }
                        break;
                    case NO_AVAILABLE_STOCK_FOR_INPUT:
                        // The input is replaced with the available stock and the cursor moved to
                        // the end. Example: with stock 3 and 5 typed, the field becomes "3" with
                        // the cursor after it, and the no-stock message shows.
                        if (mViewModel.getVariantStock().getValue() != null && alertDialog != null && alertDialog.isShowing() && mTvError != null && quantityEdit != null) {
                            quantityEdit.setText(mViewModel.getVariantStock().getValue().toString());
                            quantityEdit.setSelection(quantityEdit.getText().length());
                            mTvError.setVisibility(View.VISIBLE);
                            mTvError.setText(Languages.getCommerceDetailsNoStock());
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProductId = getArguments().getString(EXTRA_PRODUCTID_KEY);
        // Same key as the product fragment, so both use one ViewModel instance inside the
        // activity.
        mViewModel = ViewModelProviders.of(getActivity()).get(mProductId, ProductDetailsViewModel.class);
        // The observers are bound to the host activity's lifecycle rather than the dialog's, and
        // removed when the dialog is destroyed.
        mViewModel.getQuantityErrorType().observe((LifecycleOwner)getContext(), quantityErrorTypeObserver);
        mViewModel.getProductQuantity().observe((LifecycleOwner) getContext(), productQuantityObserver);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.catalog_product_quantity_dialog, null);

        // init title
        GBTextView title = view.findViewById(R.id.tv_title);
        title.setText(Languages.getCommerceDetailsQuantity());

        quantityEdit = view.findViewById(R.id.quantity_edit);
        quantityEdit.setHint(Languages.getCommerceDetailsInsertQuantity());
        // Limits the keyboard to digits, though the text is still checked by
        // validateQuantityInput.
        quantityEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // init error text
        mTvError = view.findViewById(R.id.tv_error);

        // init dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);
        // No listener is set here, because AlertDialog dismisses the dialog after its own button
        // handler runs; the real listener is set in onStart.
        builder.setPositiveButton(Languages.getConfirm(), null);
        builder.setNegativeButton(Languages.getCancel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog =  builder.create();
        return alertDialog;
    }

    @Override
    public void onDestroy() {
        // The activity outlives this dialog, so without removal these observers would keep running
        // and holding this fragment's views.
        mViewModel.getQuantityErrorType().removeObserver(quantityErrorTypeObserver);
        mViewModel.getProductQuantity().removeObserver(productQuantityObserver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getButton only returns the button once the dialog is shown, which super.onStart does.
        // Setting the listener straight on the button keeps the dialog open until the
        // productQuantity observer closes it.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewModel.validateQuantityInput(quantityEdit.getText().toString());
            }
        });
    }
}
