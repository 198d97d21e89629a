/*
 * Runs a four-page introductory tour that is shown before the main screen. onCreate inflates the
 * page layouts into a TourPagerAdapter, connects the pager and keeps each page's title views in
 * fields. Nothing on the pages animates until the intro section's continue button is pressed. That
 * press hides the section, starts a five-second countdown and reveals the first page's titles one
 * by one. The countdown fills the progress bar and moves to the next page when it expires; each
 * page selection then resets it, updates the arrows and, on a page's first visit, staggers that
 * page's title reveals. Both the enter link and the last page's button open MainActivity.
 */
package ir.cytalin.map.mobile.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import ir.cytalin.map.mobile.R;

public class LearnTourActivity extends AppCompatActivity {

    private ImageView arrowLeft;
    private ImageView arrowRight;
    private ProgressBar progressBar;
    /**
     * A five-second countdown built in onCreate that fills the progress bar and moves forward one
     * page when it finishes. It is cancelled and restarted on every page selection after continue
     * is pressed, and cancelled in onDestroy.
     */
    private CountDownTimer autoSlideTimer;
    /**
     * Loaded once in onCreate and shared by the slide-in title reveals; the delayed runnables read
     * this field when they run, not when they are posted.
     */
    private Animation slideInAnimation;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private Handler handler;
    private LinearLayout firstSection;
    /**
     * Title views found inside each inflated page rather than through the activity, because the
     * page layouts reuse ids such as title_sec1; each one is made visible by a single delayed
     * reveal.
     */
    private TextView page1Title1;
    private TextView page1Title2;
    private TextView page1Title3;
    private TextView page1Title4;

    private TextView page2Title1;
    private TextView page2Title2;
    private TextView page2Title3;
    private TextView page2Title4;

    private TextView page3Title1;
    private TextView page3Title2;
    private TextView page3Title3;

    private TextView page4Title1;
    private TextView page4Title2;
    private TextView page4Title3;

    private boolean firstPageAnimated = false;
    /**
     * Set on the first selection of pages 2 to 4, so each of those pages plays its title reveals
     * only once even if the user returns to it.
     */
    private boolean secondPageAnimated = false;
    private boolean thirdPageAnimated = false;
    private boolean fourthPageAnimated = false;

    private Button continueButton;
    private TextView enterAppButton;
    private Button page4ContinueButton;


    /**
     * Gate for onPageSelected: until the continue button sets this, page changes leave the timer,
     * progress bar, arrows and reveals untouched.
     */
    boolean continueClicked = false;
    /**
     * While this is true, presses of the intro continue button do nothing.
     */
    boolean tourLocked = false;


    /**
     * Inflated without a parent, so the root's layout params are not applied; the view is attached
     * to the pager later by TourPagerAdapter.instantiateItem.
     */
    private View createPage1View()
    {

        LayoutInflater inflater = getLayoutInflater();
        return inflater.inflate(R.layout.page1_tour, null);
    }
    private View createPage2View()
    {

        LayoutInflater inflater = getLayoutInflater();
        return inflater.inflate(R.layout.page2_tour, null);
    }
    private View createPage3View()
    {

        LayoutInflater inflater = getLayoutInflater();
        return inflater.inflate(R.layout.page3_tour, null);
    }
    private View createPage4View()
    {

        LayoutInflater inflater = getLayoutInflater();
        return inflater.inflate(R.layout.page4_tour, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ViewPager pager;

        final Handler handler1 = new Handler();
        handler = new Handler();

        setContentView(R.layout.activity_learn_tour);
        // Pages are added in order, so adapter positions 0 to 3 hold page1 to page4 and map to the
        // 1-based numbers 1 to 4 used in onPageSelected.
        TourPagerAdapter adapter = new TourPagerAdapter();
        View page1 = createPage1View();
        View page2 = createPage2View();
        View page3 = createPage3View();
        View page4 = createPage4View();

        adapter.addView(page1);
        adapter.addView(page2);
        adapter.addView(page3);
        adapter.addView(page4);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        firstSection = (LinearLayout) findViewById(R.id.sec0);
        continueButton = (Button) findViewById(R.id.continues);
        enterAppButton = (TextView) findViewById(R.id.enter_to_app);

        // This listener reads autoSlideTimer, the animations and the page-1 title fields, which
        // are assigned further down in onCreate; it relies on a click not arriving before onCreate
        // returns.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(tourLocked==false) {
                    continueClicked = true;
                    firstSection.setVisibility(View.GONE);
                    // Page 1 gets no reveal from onPageSelected, so its titles are revealed here,
                    // on the press that starts the tour.
                    autoSlideTimer.start();

                    Runnable r1=new Runnable() {


                        @Override
                        public void run() {
                            page1Title1.startAnimation(slideInAnimation);
                            page1Title1.setVisibility(View.VISIBLE);
                        }
                    };
                    Runnable r2=new Runnable() {


                        @Override
                        public void run() {
                            page1Title2.startAnimation(slideInAnimation);
                            page1Title2.setVisibility(View.VISIBLE);

                        }
                    };

                    Runnable r3=new Runnable() {


                        @Override
                        public void run() {
                            page1Title3.startAnimation(slideInAnimation);
                            page1Title3.setVisibility(View.VISIBLE);

                        }
                    };
                    Runnable r4=new Runnable() {


                        @Override
                        public void run() {
                            page1Title4.startAnimation(fadeInAnimation);
                            page1Title4.setVisibility(View.VISIBLE);

                        }
                    };

                    // The reveals land 350+150 = 500 ms, 1100, 1700 and 2300 ms after the press,
                    // all inside the 5000 ms countdown, so the fourth title fades in before the
                    // page advances on its own.
                    handler1.postDelayed(r1, 350+150);
                    final Handler handler2 = new Handler();
                    handler2.postDelayed(r2, 450+650);
                    final Handler handler3 = new Handler();
                    handler3.postDelayed(r3, 600+1100);
                    final Handler handler4 = new Handler();
                    handler4.postDelayed(r4, 600+1700);
                }
            }
        });
        enterAppButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the main screen; this activity is not finished here.
                Intent i = new Intent(LearnTourActivity.this,MainActivity.class);
                LearnTourActivity.this.startActivity(i);
            }
        });
        // Each lookup goes through its own page view because the four layouts share the same ids;
        // the same id therefore resolves to a different TextView on each page.
        page1Title1 = (TextView)page1.findViewById(R.id.title_sec1);
        page1Title2 = (TextView)page1.findViewById(R.id.title_sec2);
        page1Title3 = (TextView)page1.findViewById(R.id.title_sec3);
        page1Title4 = (TextView)page1.findViewById(R.id.title_sec4);
        page2Title1 = (TextView)page2.findViewById(R.id.title_sec1);
        page2Title2 = (TextView)page2.findViewById(R.id.title_sec2);
        page2Title3 = (TextView)page2.findViewById(R.id.title_sec3);
        page2Title4 = (TextView)page2.findViewById(R.id.title_sec4);
        page3Title1 = (TextView)page3.findViewById(R.id.title_sec1);
        page3Title2 = (TextView)page3.findViewById(R.id.title_sec2);
        page3Title3 = (TextView)page3.findViewById(R.id.title_sec3);
        page4Title1 = (TextView)page4.findViewById(R.id.title_sec1);
        page4Title2 = (TextView)page4.findViewById(R.id.title_sec2);
        page4Title3 = (TextView)page4.findViewById(R.id.title_sec3);
        // Found in page4's view, so this is a different button from the intro continueButton even
        // though both use the id continues.
        page4ContinueButton=(Button)page4.findViewById(R.id.continues);
        page4ContinueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(LearnTourActivity.this, MainActivity.class);
                LearnTourActivity.this.startActivity(i);
            }
        });

        slideInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        progressBar =  (ProgressBar)findViewById(R.id.progress);
        // The maximum matches the 5000 ms countdown, so progress can be set directly in elapsed
        // milliseconds.
        progressBar.setMax(5000);
        // Runs 5000 ms in total and ticks roughly every 100 ms.
        autoSlideTimer = new CountDownTimer(5000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Shows elapsed time: with 3200 ms left, the bar shows 1800 of 5000.
                progressBar.setProgress((int)(5000-millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // The last tick can come before zero, so the bar is filled explicitly here.
                progressBar.setProgress(5000);

                // Changing the page fires onPageSelected, which restarts the countdown unless the
                // new page is the last one.
                pager.setCurrentItem(pager.getCurrentItem()+1);

            }

        };
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                System.out.println("sysosout continues_button_clicked "+continueClicked);
                if(continueClicked==true) {
                    // Converts the 0-based pager position to page numbers 1 to 4, which the checks
                    // below compare against.
                    i++; //add 1
                    System.out.println("sysosout "+i);
                    // Every selection, whether by swipe, arrow or timer, restarts the cycle: the
                    // running countdown is cancelled and the bar is emptied.
                    autoSlideTimer.cancel();

                    progressBar.setProgress(0);
                    // Both arrows are shown first, then the one pointing past an end is hidden:
                    // the right arrow on page 4, the left arrow on page 1.
                    arrowLeft.setVisibility(View.VISIBLE);
                    arrowRight.setVisibility(View.VISIBLE);
                    if(i==4){

                        arrowRight.setVisibility(View.GONE);
                    }
                    else if (i==1){

                        arrowLeft.setVisibility(View.GONE);
                    }

                    // No countdown runs on the last page, so the tour waits there until a button
                    // is pressed.
                    if(i!=4)
                        autoSlideTimer.start();


                    // The flag is set before the runnables are posted, so returning to page 2 does
                    // not replay its reveals. The delays work out to 400-300 = 100, 600, 1200 and
                    // 1800 ms.
                    if (i == 2 && secondPageAnimated == false) {
                        secondPageAnimated = true;
                        Runnable r1 = new Runnable() {


                            @Override
                            public void run() {
                                page2Title1.startAnimation(slideInAnimation);
                                page2Title1.setVisibility(View.VISIBLE);
                            }
                        };
                        Runnable r2 = new Runnable() {


                            @Override
                            public void run() {
                                page2Title2.startAnimation(slideInAnimation);
                                page2Title2.setVisibility(View.VISIBLE);

                            }
                        };

                        Runnable r3 = new Runnable() {


                            @Override
                            public void run() {
                                page2Title3.startAnimation(slideInAnimation);
                                page2Title3.setVisibility(View.VISIBLE);

                            }
                        };
                        Runnable r4 = new Runnable() {


                            @Override
                            public void run() {
                                page2Title4.startAnimation(slideInAnimation);
                                page2Title4.setVisibility(View.VISIBLE);

                            }
                        };

                        final Handler handler1 = new Handler();

                        handler1.postDelayed(r1, 400 - 300);
                        final Handler handler2 = new Handler();
                        handler2.postDelayed(r2, 800 - 200);
                        final Handler handler3 = new Handler();
                        handler3.postDelayed(r3, 1100 + 100);
                        final Handler handler4 = new Handler();
                        handler4.postDelayed(r4, 1300 + 500);
                    } else if (i == 3 && thirdPageAnimated == false) {
                        thirdPageAnimated = true;
                        Runnable r1 = new Runnable() {


                            @Override
                            public void run() {
                                page3Title1.startAnimation(slideInAnimation);
                                page3Title1.setVisibility(View.VISIBLE);
                            }
                        };
                        Runnable r2 = new Runnable() {


                            @Override
                            public void run() {
                                page3Title2.startAnimation(slideInAnimation);
                                page3Title2.setVisibility(View.VISIBLE);

                            }
                        };

                        Runnable r3 = new Runnable() {


                            @Override
                            public void run() {
                                page3Title3.startAnimation(slideInAnimation);
                                page3Title3.setVisibility(View.VISIBLE);

                            }
                        };


                        final Handler handler1 = new Handler();

                        handler1.postDelayed(r1, 400 - 300);
                        final Handler handler2 = new Handler();
                        handler2.postDelayed(r2, 800 - 200);
                        final Handler handler3 = new Handler();
                        handler3.postDelayed(r3, 1100 + 100);
                    } else if (i == 4 && fourthPageAnimated == false) {
                        fourthPageAnimated = true;
                        Runnable r1 = new Runnable() {


                            @Override
                            public void run() {
                                page4Title1.startAnimation(slideInAnimation);
                                page4Title1.setVisibility(View.VISIBLE);
                            }
                        };
                        Runnable r2 = new Runnable() {


                            @Override
                            public void run() {
                                page4Title2.startAnimation(slideInAnimation);
                                page4Title2.setVisibility(View.VISIBLE);

                            }
                        };

                        Runnable r3 = new Runnable() {


                            @Override
                            public void run() {
                                page4Title3.startAnimation(fadeInAnimation);
                                page4Title3.setVisibility(View.VISIBLE);

                            }
                        };


                        final Handler handler1 = new Handler();

                        handler1.postDelayed(r1, 400 - 300);
                        final Handler handler2 = new Handler();
                        handler2.postDelayed(r2, 800 - 200);
                        final Handler handler3 = new Handler();
                        handler3.postDelayed(r3, 1100 + 100);


                    }
                }


            }
        });
        // Hidden at first because the tour opens on page 1; after continue is pressed,
        // onPageSelected manages both arrows.
        arrowLeft = (ImageView) findViewById(R.id.pager_arrow_left);
        arrowLeft.setVisibility(View.GONE);
        arrowRight = (ImageView) findViewById(R.id.pager_arrow_right);

        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one page; the arrow is hidden on page 1, where this would go below
                // position 0.
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward one page; the arrow is hidden on page 4, the last position.
                pager.setCurrentItem(pager.getCurrentItem()+1);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its onFinish cannot move the pager after the activity has been
        // destroyed.
        autoSlideTimer.cancel();
    }

    /**
     * Holds a fixed list of page views that are built before the adapter is set, and hands those
     * same objects to the pager as page keys, so no page view is ever rebuilt.
     */
    public class TourPagerAdapter extends PagerAdapter {

        private ArrayList<View> views = new ArrayList<View>();

        /**
         * Number of tour pages.
         */
        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * Position of the given page view, or POSITION_NONE when it is no longer held.
         */
        @Override
        public int getItemPosition(Object object) {
            // A view that is no longer in the list reports POSITION_NONE, which tells the pager to
            // drop that page when the data set changes.
            int index = views.indexOf(object);
            if (index == -1)
                return POSITION_NONE;
            else
                return index;
        }

        public int addView(View view) {
            // Appends the view and returns its new position; for example, the fourth call returns
            // 3.
            return addView(view, views.size());
        }

        public int addView(View view, int position) {
            // Inserts the view, shifting later views up one position; ArrayList throws
            // IndexOutOfBoundsException if position is negative or larger than the current size.
            views.add(position, view);
            return position;
        }

        /**
         * Attaches the page view at the given position to the container.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Returns the view itself as the page key, which is what the identity check in
            // isViewFromObject expects.
            View v = views.get(position);
            container.addView(v);
            return v;
        }

        /**
         * Detaches the page view at the given position from the container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Looks the view up by position rather than using the given object; the two refer to
            // the same view as long as the list has not changed since instantiateItem.
            container.removeView(views.get(position));
        }

        /**
         * Whether the page view is the given key object.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
