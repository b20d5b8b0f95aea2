package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnapppresales.forms.inventory.Checker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The checker/supervisor sign-off and the token password stop a salesman who doesn't have the credentials:
 * a wrong password or the wrong role keeps the screen open with the refusal, and Cancel hands back a refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorisationTest {

    @Test
    public void wrongCredentialsAreRefused() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        AppRun.login(AppRun.mainMenu, login, "101", "1234");

        // the second sign-off of the load-out, as StartRound asks for it: a supervisor
        Intent supervisor = new Intent(AppRun.mainMenu, Checker.class).putExtra(Checker.userTypeExtra, (byte) 2);
        Activity checker = Robolectric.buildActivity(Checker.class, supervisor).setup().get();
        assertTrue(AppRun.screen(checker).contains(checker.getString(R.string.TitleText_Supervisor)));
        ((EditText) checker.findViewById(R.id.etUserName)).setText("super");
        ((EditText) checker.findViewById(R.id.etPassword)).setText("0000");
        button(checker.getWindow().getDecorView(), checker.getString(R.string.layout_ok)).performClick();
        AppRun.idle(200);
        String screen = AppRun.screen(checker);
        assertTrue(screen, screen.contains(checker.getString(R.string.Msg_IncorrectUserNamePWD)));
        assertFalse(checker.isFinishing());

        ((EditText) checker.findViewById(R.id.etUserName)).setText("checker"); // a checker is no supervisor
        ((EditText) checker.findViewById(R.id.etPassword)).setText("4321");
        button(checker.getWindow().getDecorView(), checker.getString(R.string.layout_ok)).performClick();
        AppRun.idle(200);
        assertFalse(checker.isFinishing());

        button(checker.getWindow().getDecorView(), checker.getString(R.string.layout_cancel)).performClick();
        assertTrue(checker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(checker).getResultCode());

        // the token password (route deviation, as the customer profile asks for it)
        Intent deviation = new Intent(AppRun.mainMenu, DynamicPassword.class).putExtra(DynamicPassword.EXTRA_PASSWORD_TYPE, 1);
        Activity password = Robolectric.buildActivity(DynamicPassword.class, deviation).setup().get();
        AppRun.idle(200);
        String token = ((TextView) password.findViewById(R.id.txtPassword)).getText().toString();
        assertTrue(token, token.startsWith(password.getString(R.string.LblText_PwdTokenNo)));
        ((EditText) password.findViewById(R.id.edtPassword)).setText("123456");
        Toolbar header = password.findViewById(R.id.toolbar_header);
        Toolbar footer = password.findViewById(R.id.toolbar_footer);
        boolean done = (header != null && header.getMenu().performIdentifierAction(R.id.item_done, 0))
                || (footer != null && footer.getMenu().performIdentifierAction(R.id.item_done, 0));
        assertTrue(done);
        AppRun.idle(200);
        screen = AppRun.screen(password);
        assertTrue(screen, screen.contains(password.getString(R.string.Msg_IncorrectPWD)));
        assertFalse(password.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        assertEquals(0, DynamicPassword.passwordResult);
    }

    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
