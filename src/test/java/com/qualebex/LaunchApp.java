package com.qualebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Starts the app in Robolectric, its host here: launches InitialActivityCT as the launcher would, then
// each activity that the current one hands on to, and prints each screen's activity and visible texts.
// Run by the README's start command; surefire's default includes leave it out of the tests.
@RunWith(RobolectricTestRunner.class)
public class LaunchApp
{
    @Test
    public void Launch() throws ClassNotFoundException
    {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

        // The walk is capped at four screens. It also stops when a screen starts nothing.
        for (int iScreen = 0; iScreen < 4 && intent != null; iScreen++)
        {
            // The launcher intent names no component, so the first class is given directly.
            String strClassName = iScreen == 0 ? InitialActivityCT.class.getName() : intent.getComponent().getClassName();
            System.out.println("Screen: " + strClassName);

            // The walk ends here, and the native activity is never built.
            if (strClassName.equals(NativeActivityCT.class.getName()))
            {
                System.out.println("  (the game's native engine takes over; it is not part of this project)");
                break;
            }

            // The intent that started each screen is passed to it, so any extras reach the
            // activity.
            Activity activity = Robolectric.buildActivity(Class.forName(strClassName).asSubclass(Activity.class), intent).setup().get();
            PrintTexts(activity.getWindow().getDecorView());
            // This is null when the screen started nothing, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void PrintTexts(View view)
    {
        // Hidden views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE)
            return;

        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());

        if (view instanceof ViewGroup)
        {
            for (int iChild = 0; iChild < ((ViewGroup) view).getChildCount(); iChild++)
                PrintTexts(((ViewGroup) view).getChildAt(iChild));
        }
    }
}
