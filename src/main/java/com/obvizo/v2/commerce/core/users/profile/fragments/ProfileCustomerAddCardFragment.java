/*
 * Screen for saving a payment card with Stripe. The save button is enabled only while every field
 * of the card input view validates. A tap checks connectivity, shows a blocking progress dialog
 * and asks the backend for a setup intent, whose client secret lands in mClientSecretId.
 * onRequestSuccess then passes the stored card and that secret to StripeUtils. onActivityResult
 * handles both card.io scan results and Stripe setup results; a successful setup reloads the cards
 * list and closes the activity. Styling comes from serialized UIParams in the arguments, or else
 * from the section's design settings.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.common.StripeUtils;
import com.obvizo.v2.commerce.core.common.views.GBCardInputView;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageView;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.PermissionsUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBEditText;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.DesignSettings;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.SetupIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.Serializable;

public class ProfileCustomerAddCardFragment extends ProfileCustomerDetailBaseFragment implements GBApiUserManager.GBApiUserListener {

   private static final String TAG = ProfileCustomerAddCardFragment.class.getSimpleName();

   private LinearLayout mCardContainer;

   private GBCardInputView mCardInputView;
   private GBButtonIcon mSaveButton;

   private ProgressDialog mProgressDialog;

   /**
    * Card captured at the tap and kept until the setup intent request succeeds, when
    * onRequestSuccess passes it to StripeUtils.
    */
   private Card mCard;
   /**
    * Styling for this screen, read by onCreateView and initUI; it is taken from the "ui_params"
    * argument when present and built from design settings otherwise.
    */
   private UIParams uiParams;
   /**
    * Filled with the setup intent client secret by generateSetupIntentAPI; onRequestSuccess reads
    * getValue() directly rather than observing, so whatever value is present at that moment is
    * used.
    */
   private MutableLiveData<String> mClientSecretId = new MutableLiveData<>();

   /**
    * Only the section id is written to the arguments here, with no "ui_params" entry, so a
    * fragment built this way relies on the defaults created in onCreate.
    */
   public static ProfileCustomerAddCardFragment newInstance(String sectionId) {
      ProfileCustomerAddCardFragment fragment = new ProfileCustomerAddCardFragment();
      Bundle bundle = fragment.createOrGetBundle();
      bundle.putString("sectionId", sectionId);
      fragment.setArguments(bundle);

      return fragment;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (getArguments() != null) {
         uiParams = (UIParams) getArguments().getSerializable("ui_params");
      }

      // Missing arguments and a missing "ui_params" entry both leave uiParams null, which falls
      // back to the design-setting defaults.
      if (uiParams == null) {
         generateDefaultUIParams();
      }
   }

   /**
    * Each field is read from the COMMERCE_PROFILE design settings for mSectionId.
    */
   private void generateDefaultUIParams() {
      uiParams = new UIParams();
      uiParams.backgroundColor = DesignSettings.getGbsettingsSectionsDesignCardsListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
      uiParams.pageTitleFont = DesignSettings.getGbsettingsSectionsDesignCardsPagetitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
      uiParams.saveButtonSettings = DesignSettings.getGbsettingsSectionsDesignCardsSavebutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
      uiParams.textFont = DesignSettings.getGbsettingsSectionsDesignCardsTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
      uiParams.infosFont = DesignSettings.getGbsettingsSectionsDesignCardsInfosfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.shop_profile_add_card_fragment, container, false);

      rootView.setBackgroundColor(uiParams.backgroundColor);
      inflateViews(rootView);
      initUI();

      mCardInputView.setScanButtonListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            startScanning();
         }
      });
      // The button starts disabled; the text watcher set in initUI toggles it as the fields
      // change.
      setSaveButtonEnabled(false);

      final BannerMessageView view = (BannerMessageView) rootView.findViewById(R.id.view_top_banner);
      // This banner id must match the "addCard" id used for the no-connection message, so that
      // message appears in this view.
      view.setBannerId("addCard");

      return rootView;
   }

   private void inflateViews(View view) {

      mCardContainer = (LinearLayout) view.findViewById(R.id.add_card_container);
      mCardInputView = (GBCardInputView) view.findViewById(R.id.card_input_view);
      mSaveButton = (GBButtonIcon) view.findViewById(R.id.profile_add_card_save_button);
      mProgressDialog = new ProgressDialog(view.getContext());
   }

   @SuppressWarnings("deprecation")
   private void initUI() {


      // Adds the collapsed navbar height to the layout's own top padding so the form starts below
      // the navbar; the other paddings are kept.
      int topPadding = NavbarUtils.getCollapsedNavbarHeight(mSectionId) + mCardContainer.getPaddingTop();
      mCardContainer.setPadding(mCardContainer.getPaddingLeft(), topPadding, mCardContainer.getPaddingRight(),
            mCardContainer.getPaddingBottom());

      mSaveButton.styleButtonWithLevel(1, uiParams.saveButtonSettings);
      mSaveButton.setText(Languages.getProfileAddCard());
      mSaveButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // A null card from getCardObject counts as invalid input and only shows a toast; the
            // network check and request run only for a non-null card.
            Card card = mCardInputView.getCardObject();
            if (card != null) {

               if (getActivity() != null) {
                  UiUtils.hideSoftKeyboard(getActivity());
               }

               // When offline, an error banner shows for 2000 ms and no request is sent; the
               // progress dialog is not shown on this path.
               if (!GBNetworkManager.isNetworkAvailable()) {
                  BannerMessageManager.BannerMessageData messageData =
                     new BannerMessageManager.BannerMessageData(Languages.getNoConnectionError());
                  messageData.setType(BannerMessageManager.InfoBannerType.ERROR);
                  messageData.setTimeout(2000L);
                  BannerMessageManager.getInstance().displayMessage("addCard", messageData);
               } else {
                  generateSource(card);
               }
            } else {
               Toast.makeText(v.getContext(), Languages.getShopErrorCardInvalid(), Toast.LENGTH_SHORT).show();
            }
         }
      });

      // Not cancelable, so the user cannot dismiss it; it closes through onRequestFailed,
      // dismissProgressDialog, or when the activity finishes.
      mProgressDialog.setMessage(Languages.getPullToRefreshLoading());
      mProgressDialog.setCancelable(false);

      final GBSettingsFont fieldFont = uiParams.textFont;
      final GBSettingsFont borderFont = uiParams.infosFont;

      // This local uiParams shadows the field for the rest of the method: the border colour and
      // tint come from the infos font's colour, and the text font comes from textFont.
      final GBEditText.UIParams uiParams = new GBEditText.UIParams();
      uiParams.mFieldBorderColor = borderFont.getColor();
      uiParams.mFieldTextFont = fieldFont;
      mCardInputView.initUIWithParams(uiParams);
      mCardInputView.setTintColor(uiParams.mFieldBorderColor);

      mCardInputView.setTextWatcherOnAllFields(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {

         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {

         }

         @Override
         public void afterTextChanged(Editable s) {
            // After any edit in any field, the button follows full validation; for example, it
            // switches off again if a valid number is edited into an invalid one.
            setSaveButtonEnabled(mCardInputView.validateAllFields());
         }
      });

      mCardInputView.askFocus();
   }

   private void setSaveButtonEnabled(boolean isEnabled) {
      mSaveButton.setEnabled(isEnabled);
      // A disabled button is also shown faded at 20% opacity.
      mSaveButton.setAlpha(isEnabled ? 1f : 0.2f);
   }

   /**
    * The card is stored before the request so onRequestSuccess can use it. The dialog stays up
    * until a failure or a non-success Stripe result dismisses it, or until the activity finishes.
    */
   private void generateSource(Card card) {
      mProgressDialog.show();
      mCard = card;
      GBApiCommerceUserManager.instance().generateSetupIntentAPI(this, mClientSecretId);
   }

   @Override
   public void onRequestSuccess() {
      // Analytics tracking is skipped when no commerce Firebase manager exists; the card is added
      // either way.
      if (StatsManager.getInstance().getCommerceFirebaseManager() != null) {
         StatsManager.getInstance().getCommerceFirebaseManager().trackAddPaymentInfo();
      }
      // Uses the client secret stored by the setup intent request, with this fragment passed as
      // the host for the Stripe call.
      StripeUtils.INSTANCE.addCard(mCard, mClientSecretId.getValue(), this);
   }

   @Override
   public void onRequestFailed(String errorMsg) {
      // A failed setup intent request closes the dialog and shows the message; mCard keeps the old
      // card until the next tap overwrites it.
      mProgressDialog.dismiss();
      Toast.makeText(mProgressDialog.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
   }

   private void startScanning() {
      // Without camera permission a request is made instead, and onRequestPermissionsResult
      // retries scanning when code 0 returns with permission granted.
      if (PermissionsUtils.isCameraPermissionGranted()) {
         if (getActivity() == null) {
            return;
         }
         UiUtils.hideSoftKeyboard(getActivity());
         Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
         // only the card number is scanned
         scanIntent.putExtra("io.card.payment.requireExpiry", false);

         scanIntent.putExtra("io.card.payment.requireCVV", false);
         scanIntent.putExtra("io.card.payment.requireCardholderName", false);
         scanIntent.putExtra("io.card.payment.hideLogo", true);

         // Request code 4003 is matched in onActivityResult to read the scan result.
         startActivityForResult(scanIntent, 4003);
      } else {
         PermissionsUtils.requestCameraPermissionFromFragment(this);
      }
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
      switch (requestCode) {
         // Code 0 is treated as the camera permission answer, and any other code goes to the base
         // class. Permission is checked again here rather than read from grantResults.
         case 0:
            if (PermissionsUtils.isCameraPermissionGranted()) {
               startScanning();
            } else {
               // user has denied camera access
               PermissionsUtils.showToastForCameraPermission();
            }
            break;
         default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
      }
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      // A scan only fills the card fields and the method does not return early, so the Stripe
      // handling below also runs for scan results.
      if (requestCode == 4003) {
         // Scan card callback
         if ((data != null) && data.hasExtra("io.card.payment.scanResult")) {
            CreditCard scanResult =
               (CreditCard) data.getParcelableExtra("io.card.payment.scanResult");

            mCardInputView.fillCreditCardFromScan(scanResult);
         }
      }

      // Handle the result of an eventual setup intent confirmation
      Stripe stripe = new Stripe(GBApplication.getAppContext(),
                                 ((GBPaymentServicesInfo) CommerceRepository
                                    .getInstance()
                                    .getPaymentServices()
                                    .getValue()).getStripePublicKey());

      // Every activity result reaches this call, scan results included, using a Stripe client
      // built with the public key from the cached payment services info. onSetupResult checks the
      // request code itself and acts only on setup-intent confirmations.
      stripe.onSetupResult(requestCode, data, new ApiResultCallback<SetupIntentResult>() {
         @Override
         public void onSuccess(SetupIntentResult result) {
            // On Succeeded the cards list is refreshed and the activity finishes whether or not
            // the refresh succeeds, so the dialog is not dismissed explicitly on that path. Any
            // other status only closes the dialog so the user can try again.
            switch (result.getIntent().getStatus()) {
               case Succeeded:
                  GBApiCommerceUserManager.instance().getCardsList(getContext(), new GBApiUserManager.GBApiUserListener() {
                     @Override
                     public void onRequestSuccess() {
                        if (getActivity() != null) {
                           getActivity().finish();
                        }
                     }

                     @Override
                     public void onRequestFailed(String errorMsg) {
                        GBLog.e(TAG, errorMsg);
                        if (getActivity() != null) {
                           getActivity().finish();
                        }
                     }
                  }, false);
                  break;
               default: {
                  dismissProgressDialog();
                  break;
               }
            }

            // A failure message, when present, is shown whatever the status was.
            if (Utils.isStringValid(result.getFailureMessage())) {
               Toast.makeText(mProgressDialog.getContext(), result.getFailureMessage(), Toast.LENGTH_SHORT).show();
            }
         }

         @Override
         public void onError(Exception e) {
            // An error occurred while calling the Stripe endpoint
            dismissProgressDialog();
            // Stripe errors are logged with the exception, and the user sees only the generic
            // error title.
            GBLog.e(TAG, e.getMessage(), e);
            Toast.makeText(mProgressDialog.getContext(), Languages.getErrorTitle(), Toast.LENGTH_SHORT).show();
         }
      });
   }

   /**
    * Guarded so it does nothing when the dialog was never created or is already hidden.
    */
   void dismissProgressDialog() {
      if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
         mProgressDialog.dismiss();
      }
   }

   /**
    * Serializable so it can be read back from the arguments with getSerializable; its font and
    * button settings types must also be serializable for that round trip to succeed.
    */
   public static class UIParams implements Serializable {

      public int backgroundColor;
      public GBSettingsFont pageTitleFont;

      @Deprecated
      public int actionButtonBackgroundcolor;
      @Deprecated
      public int actionButtoncolor;

      public GBSettingsButton saveButtonSettings;
      public GBSettingsFont textFont;
      public GBSettingsFont infosFont;
   }
}
