/*
 * Shows a six-page intro pager with a row of six dot buttons that mark the current page, plus Next
 * and Skip buttons. onCreate wires the pager to IntroPagerAdapter and registers a page-change
 * listener. On each page change, selectDot re-highlights the matching dot and updateNextButton
 * switches the Next label to the done title on page index 5. Next advances one page, or finishes
 * once its label equals the done title. Skip finishes at once. The pager, buttons and titles are
 * fields set in onCreate, so selectDot and updateNextButton must not run before it.
 */
package com.solrelix.inkive.activity.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.solrelix.dorderio.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 - simple pager to introduce new users
 */
public class IntroTutorialActivity extends FragmentActivity implements View.OnClickListener
{
    private static final String TAG = IntroTutorialActivity.class.getSimpleName();

    private ViewPager viewPager;
    private IntroPagerAdapter pagerAdapter;
    /**
     * Compared against the Next button's current text to decide whether a Next click finishes the
     * activity instead of advancing.
     */
    private String doneTitle;
    private String nextTitle;
    private Button
            nextButton,
            skipButton,
            dotButton1,
            dotButton2,
            dotButton3,
            dotButton4,
            dotButton5,
            dotButton6;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_tutorial);
        // Hides the framework action bar while the tutorial is shown.
        getActionBar().hide();

        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        dotButton1 = findViewById(R.id.btn1);
        dotButton2 = findViewById(R.id.btn2);
        dotButton3 = findViewById(R.id.btn3);
        dotButton4 = findViewById(R.id.btn4);
        dotButton5 = findViewById(R.id.btn5);
        dotButton6 = findViewById(R.id.btn6);

        // Needed because the page-change listener is registered only afterwards, so the initial
        // page never gets an onPageSelected call.
        selectDot(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageSelected(int viewIndex)
            {
                // Runs for both swipes and Next clicks, keeping the dot and the button label in
                // step with the page actually shown.
                selectDot(viewIndex);
                updateNextButton();
            }
        });

        viewPager.setOffscreenPageLimit(0);

        nextButton = findViewById(R.id.btnNext);
        nextButton.setOnClickListener(this);
        skipButton = findViewById(R.id.btnSkip);
        skipButton.setOnClickListener(this);

        // Both titles are read before any click can arrive; updateNextButton and onClick depend on
        // them.
        doneTitle = getString(R.string.done_btn_title);
        nextTitle = getString(R.string.next_btn_title);
    }

    @SuppressWarnings("serial")
    final void selectDot(int index)
    {
        // The list is rebuilt on each call. The index must be 0 to 5, or get throws
        // IndexOutOfBoundsException.
        List<Button> buttonList = new ArrayList<Button>(Arrays.asList(dotButton1,
                dotButton2, dotButton3, dotButton4, dotButton5, dotButton6));

        // Clearing all six first leaves exactly one dot highlighted after the call.
        for (Button dotButton : buttonList)
        {
            // deselect each
            setDotState(dotButton, false);
        }

        // select this one
        setDotState(buttonList.get(index), true);
    }

    private static void setDotState(Button dotButton, boolean selected)
    {
        dotButton.setBackgroundResource(selected ? R.drawable.intro_tut_dot
                : R.drawable.intro_tut_dot_desel);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnNext:
                // The label doubles as the mode flag: it reads the done title only on page index
                // 5, where a click finishes instead.
                if (!nextButton.getText().equals(doneTitle))
                {
                    Log.i("omg android", "click button page:" + viewPager.getCurrentItem());
                    // Only indices below the last page advance. With six pages, items 0 to 4 move
                    // forward, so item 4 goes to 5 and item 5 stays.
                    if (IntroPagerAdapter.PAGE_COUNT  -1 > viewPager.getCurrentItem())
                    {
                        // The page-change listener selects the dot and updates the label again
                        // after the move, so these calls repeat its work.
                        selectDot(viewPager.getCurrentItem() + 1);
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                    updateNextButton();
                } //end if
                else
                {
                    // if done in last screen
                    finish();
                } //end else
                break;
            case R.id.btnSkip:
                finish();
                break;
            default:
                break;
        } //end switch
    }

    final void updateNextButton()
    {
        // change btn title in last screen
        if (viewPager.getCurrentItem() == 5)
        {
            // Index 5 is the sixth and last page, matching the six dots.
            nextButton.setText(doneTitle);
        }
        else
        {
            // Restores the Next title only when it currently shows done, for example after swiping
            // back from page 5 to page 4.
            if (nextButton.getText().equals(doneTitle))
            {
                nextButton.setText(nextTitle);
            }
        }
    }
}
