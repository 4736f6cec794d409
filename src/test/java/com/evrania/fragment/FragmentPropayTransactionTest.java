/*
 * Robolectric test of the ProPay promotion screen: it waits for the server's promotion text and
 * opens the payment page in a WebView. It then checks that Back steps through the page's history
 * before leaving it, and that Skip ends on the tab pager with an empty back stack.
 */
package com.evrania.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.Screens;
import com.evrania.helper.TagValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentPropayTransactionTest {

    @Test
    public void showsTheServersPromotionOpensThePaymentPageAndSkipGoesToMyClients() throws Exception {
        MainActivity main = Screens.logInNewUser("propay");
        main.mRelativeLayoutPropay.performClick();
        View propay = Screens.awaitFront(main, FragmentPropayTransaction.class).getView();
        TextView promotion = propay.findViewById(R.id.raw_view_pager_txt_code);
        Screens.idleUntil("the promotion", () -> promotion.getText().toString()
                .equals("Take card payments from your clients with ProPay."));

        propay.findViewById(R.id.activity_app_detail_btn_propay).performClick();
        WebView page = Screens.awaitFront(main, FragmentPropayWebview.class).getView().findViewById(R.id.webView1);
        // The WebView shadow records the loaded URL instead of fetching it, so the page's address
        // is checked directly.
        assertEquals(TagValues.PaymentUrl, shadowOf(page).getLastLoadedUrl());
        assertEquals("Propay", main.mTextViewTitle.getText().toString());

        // Two links followed in the page: a press of Back goes back one page.
        String[] pages = {TagValues.PaymentUrl, TagValues.PaymentUrl + "?step=2", TagValues.PaymentUrl + "?step=3"};
        for (String url : pages) {
            // The three entries leave the WebView at step 3, so one Back press should land on step
            // 2.
            shadowOf(page).pushEntryToHistory(url);
        }
        // Both key-down and key-up are sent because the back key is handled as a full press; the
        // WebView goes back rather than the fragment closing.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(pages[1], page.getUrl());

        // onBackPressed is called here to leave the payment page, which goes back to the promotion
        // screen.
        main.onBackPressed();
        Screens.awaitFront(main, FragmentPropayTransaction.class).getView().findViewById(R.id.fragment_app_detail_btn_skip).performClick();
        Screens.awaitFront(main, FragmentTabViewpager.class);
        // Skip clears the back stack, so Back from the client tabs can't return to the promotion.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }
}
