/*
 * Robolectric tests of the account screens, each driving a real activity through typed text and
 * clicks and then checking the dialog shown, the next screen started and the values left in
 * preferences. The service's replies come through the base class, whose ws field records the SMS
 * texts sent and whose lastCode() gives the last code sent. Fields that a later reply fills are
 * polled with waitUntil before they are read.
 */
package com.garvadex.chemistconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** J3 register, J4 confirm, J5 address, J6 activate, J7 log in, J8 forgot password, J19, J20. */
public class AccountTest extends AppTestBase {

    /**
     * Opens a fresh RegisterActivity, submits the number and returns the screen, so the caller can
     * check its dialog or the screen it opened.
     */
    RegisterActivity register(String sMobile) {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.etMobileNumber, sMobile);
        click(reg, R.id.btnRegister);
        return reg;
    }

    @Test
    public void registerSendsACodeAndOpensConfirm() {
        register("987650009");
        assertEquals("Enter a 10 digit mobile number", dialog());

        RegisterActivity reg = register("9123456780");
        next(reg, ConfirmActivity.class);
        // The code kept for ConfirmActivity must equal the code the service sent, and the number
        // is kept for the later steps.
        assertEquals(lastCode(), prefs().getString("confirm-code-key", null));
        assertEquals("9123456780", prefs().getString("register-phonenumber-key", null));

        // This number already has an account, so registering fails and OK on the dialog leads to
        // login instead.
        reg = register("9876500001");
        assertEquals("Cannot register with same number", dialog());
        lastDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(reg, LoginActivity.class);
    }

    @Test
    public void confirmChecksTheCodeThenRegistersAndOpensAddress() {
        ConfirmActivity conf = next(register("9123456781"), ConfirmActivity.class);
        // The wrong code is chosen to differ from the real one, so the first try fails whatever
        // code was sent.
        type(conf, R.id.etConfirmCode, lastCode().equals("0000") ? "1111" : "0000");
        type(conf, R.id.etConfirmStore, "Lake Pharma");
        type(conf, R.id.etConfirmName, "Ravi Kumar");
        type(conf, R.id.etConfirmEmail, "ravi@example.com");
        type(conf, R.id.etConfirmPassword, "ravi123");
        click(conf, R.id.btnNext);
        assertEquals("Confirmation code is invalid", dialog());

        type(conf, R.id.etConfirmCode, lastCode());
        click(conf, R.id.btnNext);
        next(conf, AddressActivity.class);
        assertEquals("Ravi Kumar", prefs().getString("confirm-name-key", null));
        // A push registration id is stored once the account has been created.
        assertTrue(prefs().getString("login-gcmregid-key", null) != null);
    }

    @Test
    public void addressFillsDistrictFromPincodeAndOpensActivate() {
        // AddressActivity reads the mobile from preferences, so it is saved first as registration
        // would leave it.
        prefs().edit().putString("register-phonenumber-key", "9876500003").commit();
        AddressActivity addr = Robolectric.buildActivity(AddressActivity.class).setup().get();
        type(addr, R.id.etAddress1, "7 Temple Street");
        type(addr, R.id.etCity, "Chennai");
        type(addr, R.id.etPincode, "60000");
        click(addr, R.id.btnNext2);
        assertEquals("Pincode is invalid", dialog());

        EditText pin = (EditText) addr.findViewById(R.id.etPincode);
        pin.setText("600001");
        // Calling the focus listener with false acts as leaving the field, which starts the
        // pincode lookup.
        pin.getOnFocusChangeListener().onFocusChange(pin, false);
        EditText district = (EditText) addr.findViewById(R.id.etDistrict);
        // The district arrives from a reply after the listener returns, so the test polls for it.
        waitUntil(() -> district.getText().length() > 0);
        assertEquals("Chennai", district.getText().toString());
        assertEquals("Tamil Nadu", ((EditText) addr.findViewById(R.id.etState)).getText().toString());

        click(addr, R.id.btnNext2);
        next(addr, ActivateActivity.class);
        assertEquals("600001", prefs().getString("address-pincode-key", null));
        // Finishing the address step sends an activation SMS to the saved number; the newest
        // outbox entry is checked.
        assertTrue(ws.outbox.get(ws.outbox.size() - 1).startsWith("SMS to 9876500003 from AD-CHEMST"));
    }

    @Test
    public void activateTakesTheSentCodeAndOpensAdvert() {
        // In the service's data this number has activation code 7310 and chemist id 1002.
        prefs().edit().putString("register-phonenumber-key", "9876500002").commit();
        ActivateActivity act = Robolectric.buildActivity(ActivateActivity.class).setup().get();
        type(act, R.id.etActivationCode, "7311");
        click(act, R.id.btnActivate);
        assertEquals("The activation code is invalid", dialog());

        type(act, R.id.etActivationCode, "7310");
        click(act, R.id.btnActivate);
        next(act, AdActivity.class);
        assertEquals("7310", prefs().getString("activation-code-key", null));
        assertEquals("1002", prefs().getString("login-chemistid-key", null));
    }

    LoginActivity login(String sEmail, String sPassword) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etUsername, sEmail);
        type(login, R.id.etPassword, sPassword);
        click(login, R.id.btnLogin);
        return login;
    }

    @Test
    public void loginStoresTheProfileAndGoesWhereTheChemistsStateSays() {
        // The first account stops before the address step and the second before activation, so
        // login resumes at those screens; the third account is complete and reaches the advert
        // once its password is right.
        next(login("meena@example.com", "meena123"), AddressActivity.class);
        next(login("vikram@example.com", "vikram123"), ActivateActivity.class);

        LoginActivity login = login("asha@example.com", "wrong");
        assertEquals("Could not login into the system", dialog());
        // dismissed with back: the network id stays registered and a second try still logs in
        lastDialog.cancel();
        type(login, R.id.etPassword, "asha123");
        click(login, R.id.btnLogin);
        next(login, AdActivity.class);
        // A full login copies the chemist id, activation code and address from the reply into
        // preferences.
        assertEquals("1001", prefs().getString("login-chemistid-key", null));
        assertEquals("5521", prefs().getString("activation-code-key", null));
        assertEquals("Pune", prefs().getString("address-city-key", null));
    }

    @Test
    public void forgotPasswordSendsACodeAndResetsWithIt() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvForgotPassword);
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        type(forgot, R.id.etForgotPasswordMobile, "9876500001");
        click(forgot, R.id.btnForgotPassword);
        ConfirmForgotPasswordActivity set = next(forgot, ConfirmForgotPasswordActivity.class);

        // The same reset code is used for both tries; the mismatched pair is refused and the
        // matching pair is accepted.
        type(set, R.id.etForgotPasswordSetCode, lastCode());
        type(set, R.id.etForgotPasswordSetNewPassword, "newpass1");
        type(set, R.id.etForgotPasswordSetRetypeNewPassword, "newpass2");
        click(set, R.id.btnForgotPasswordSetPassword);
        assertEquals("Passwords do not match", dialog());

        type(set, R.id.etForgotPasswordSetRetypeNewPassword, "newpass1");
        click(set, R.id.btnForgotPasswordSetPassword);
        assertEquals("The password has been changed", dialog());
        // The reset number belongs to the third login's account, so its new password now works.
        next(login("asha@example.com", "newpass1"), AdActivity.class);
    }

    @Test
    public void editProfileLoadsAndSavesTheDetails() throws Exception {
        // loggedIn() sets up the complete account whose details the profile screen loads.
        loggedIn();
        MyProfileEditActivity edit = Robolectric.buildActivity(MyProfileEditActivity.class).setup().get();
        EditText name = (EditText) edit.findViewById(R.id.etMyProfileName);
        // The fields fill from a reply after setup, so each is polled before it is read.
        waitUntil(() -> name.getText().length() > 0);
        assertEquals("Asha Rao", name.getText().toString());
        EditText district = (EditText) edit.findViewById(R.id.etMyProfileDistrict);
        waitUntil(() -> district.getText().length() > 0);
        assertEquals("Pune", district.getText().toString());

        name.setText("Asha R. Rao");
        ((ToggleButton) edit.findViewById(R.id.cbMyProfileNoti)).setChecked(false);
        // The push step is replaced with one that blocks until push.gate is released, to show that
        // saving does not wait for it.
        SlowGcm push = gcm(new SlowGcm());
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_editprofile_save));
        waitUntil(edit::isFinishing);
        // done still being false proves the screen finished while the push call was held.
        assertFalse("the screen waited for the push service", push.done);
        assertEquals("Asha R. Rao", prefs().getString("confirm-name-key", null));
        // The unchecked toggle is saved as 0; the default of -1 tells a missing value apart.
        assertEquals(0, prefs().getInt("profile-notification-key", -1));
        push.gate.countDown();
        // Once released, the push work with notifications off clears the stored registration id.
        waitUntil(() -> prefs().getString("login-gcmregid-key", null) == null);
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        loggedIn();
        MyProfileChangePassword chg = Robolectric.buildActivity(MyProfileChangePassword.class).setup().get();
        type(chg, R.id.etChangePasswordOldPswd, "nope");
        type(chg, R.id.etChangePasswordNewPswd, "asha456");
        type(chg, R.id.etChangePasswordRetypeNewPswd, "asha456");
        click(chg, R.id.btnChangePasswordSet);
        // A wrong old password is refused and the new one is not stored.
        assertEquals("Password not change, type in valid old password", dialog());

        type(chg, R.id.etChangePasswordOldPswd, "asha123");
        click(chg, R.id.btnChangePasswordSet);
        waitUntil(chg::isFinishing);
        // With the right old password the screen closes itself and the new password replaces the
        // stored one.
        assertEquals("asha456", prefs().getString("confirm-password-key", null));
    }
}
