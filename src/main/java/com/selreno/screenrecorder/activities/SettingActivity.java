/*
 * Shows the recording settings screen: pickers for quality, frame rate and resolution, plus
 * switches for camera and microphone, each read from and written to Prefrence. init first copies
 * the saved values into the labels and the camera switch, then attaches listeners, so the first
 * sync does not open the camera dialog. Each picker is a single-choice AlertDialog built on its
 * first tap and reused after that; it saves on every tap and shows an interstitial when ok is
 * pressed. Turning the camera on also turns the microphone on. A banner AdView is wrapped by
 * GoogleAds, which is started, paused and destroyed along with the activity.
 */
package com.selreno.screenrecorder.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.selreno.screenrecorder.R;
import com.selreno.screenrecorder.ads.AnalyticSingaltonClass;
import com.selreno.screenrecorder.ads.AppController;
import com.selreno.screenrecorder.ads.GoogleAds;
import com.selreno.screenrecorder.ads.InterstitialAdSingleton;
import com.selreno.screenrecorder.sharedprefrence.Prefrence;

public class SettingActivity extends AppCompatActivity  {

    private CardView relativeLayoutResolution;
    private CardView fpsBtn, qualityLMH;
    private Switch microphone;
    private Switch camera;
    private TextView resolutionText;
    private TextView fpsText, qualityText;
    private Prefrence prefrence;
    /**
     * Checked index for the resolution dialog, where -1 checks no item; loaded from the saved
     * resolution state in init and updated on each pick.
     */
    public int selectedElementResolution = -1;
    /**
     * Checked index for the FPS dialog, 0 to 5 for 60 down to 15 fps; reloaded from the saved
     * radio state in fpsCheck and again when the dialog is built.
     */
    public int selectedElement = -1;
    /**
     * Checked index for the quality dialog, 0 for Very High through 4 for Very Low.
     */
    public int selectedElementquality = -1;
    /**
     * Each dialog is built on its first tap and kept, so later taps reopen it with the item last
     * chosen in this activity still checked.
     */
    private AlertDialog alertResolution;
    private AlertDialog alert;
    private AlertDialog qualityAlert;
    private String setSpinner;
    private GoogleAds googleAds;
    /**
     * Application object cast in onCreate; its faceContent typeface styles the three value labels.
     */
    private AppController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must be set before init, which reads controller.faceContent for the labels.
        controller = (AppController) getApplicationContext();
        AnalyticSingaltonClass analyticSingaltonClass = AnalyticSingaltonClass.getInstance(this);
        analyticSingaltonClass.sendScreenAnalytics("SettingActivity");
        init();
        // initAd creates googleAds, which onResume, onPause and onDestroy call into, so it has to
        // run during onCreate.
        initAd();

    }

    private void initAd() {
        AdView adRecordersetting = findViewById(R.id.adViewRecordersetting);
        googleAds = new GoogleAds(this, adRecordersetting);
    }


    private void init() {
        prefrence = new Prefrence(this);
        microphone = findViewById(R.id.microphone);
        qualityLMH = findViewById(R.id.cardViewQuality);
        qualityText = findViewById(R.id.tv_quality_LHM);
        qualityText.setTypeface(controller.faceContent);
        relativeLayoutResolution = findViewById(R.id.cardViewResolution);
        resolutionText = findViewById(R.id.resolutionText);
        resolutionText.setTypeface(controller.faceContent);
        fpsText = findViewById(R.id.fpsText);
        fpsText.setTypeface(controller.faceContent);
        camera = findViewById(R.id.camera);
        // Loaded before qualityResolutionCheck, which reads this field rather than the preference.
        selectedElementResolution = prefrence.getResolutionState();
        qualityEncodingCheck();//quality
        // for resolution
        qualityResolutionCheck();
        //for fps
        fpsCheck();
        //for camera Switch
        chage_Switch_Camera();
        camera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // If the mic was off, checking it here fires the mic listener, which also saves
                // setNotiPer(true). Calling setChecked with the state a switch already has raises
                // no new event, so the camera listener does not re-enter itself.
                if (isChecked) {
                    camera.setChecked(true);
                    microphone.setChecked(true);
                    prefrence.setNotiPer(true);
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingActivity.this);

                    alertDialogBuilder.setTitle("Camera Setting!");
                    // set dialog message
                    alertDialogBuilder
                            .setMessage("Double tap to hide camera.\n"
                                    + "ZoomIn and ZoomOut is available in camera.\n" +
                                    "Turning camera on will turn Mic on automatically.\n" +
                                    "You can change camera position by dragging it during " +
                                    "recording. ");


                    final TextView input = new TextView(SettingActivity.this);
                    alertDialogBuilder.setView(input);


                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            input.setText("hi");
                        }
                    });

                    // The dialog only gives information; the camera flag is saved right after
                    // showing it, whether or not Ok is pressed.
                    alertDialogBuilder.show();
                    prefrence.setCamera(true);
                } else {
                    // Turning the camera off leaves the microphone switch and its flag as they
                    // are.
                    camera.setChecked(false);
                    prefrence.setCamera(false);
                }
                // Re-reads the saved camera flag so the switch matches what was just stored.
                chage_Switch_Camera();
            }
        });
        //for mic Switch
        microphone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The mic switch mirrors the setNotiPer flag; each branch logs the value read back
                // after saving.
                if (isChecked) {
                    microphone.setChecked(true);
                    prefrence.setNotiPer(true);
                    Log.e("Switch ", "" + prefrence.getNotiPer());
                } else {
                    microphone.setChecked(false);
                    prefrence.setNotiPer(false);
                    Log.e("Switch ", "" + prefrence.getNotiPer());
                }
                chage_Switch();
            }
        });
        fpsBtn = findViewById(R.id.cardViewFps);
        // Runs after the mic listener is attached. If the switch differs from the saved flag,
        // setChecked fires the listener, which saves the same value and calls chage_Switch again;
        // the state now matches, so no further event follows.
        chage_Switch();
        qualityLMH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQualityDialog();
            }

            private void showQualityDialog() {
                // The quality dialog is built only on the first tap; the cached copy is shown on
                // every later tap.
                if (qualityAlert == null) {
                    SingleChoiceWithRadioButtonQuality();
                } else {
                    qualityAlert.show();
                }
            }

            private void SingleChoiceWithRadioButtonQuality() {
                // Reads the saved index again so the dialog opens with it checked and the label
                // agrees, using the same mapping as qualityEncodingCheck.
                selectedElementquality = prefrence.getQualityradioState();
                if (selectedElementquality == 0) {
                    qualityText.setText("Very High");
                } else if (selectedElementquality == 1) {
                    qualityText.setText("High");
                } else if (selectedElementquality == 2) {
                    qualityText.setText("Medium");
                } else if (selectedElementquality == 3) {
                    qualityText.setText("Low");
                } else if (selectedElementquality == 4) {
                    qualityText.setText("Very Low");
                }
                final String[] listItemsQuality = new String[]{"Very High", "High", "Medium", "Low", "Very Low"};
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setTitle("Select Quality");
                builder.setSingleChoiceItems(listItemsQuality, selectedElementquality, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Each tap saves at once, before ok, so closing the dialog any other way
                        // keeps the choice. The stored encoding value is (5 - index) * 1024 *
                        // 1024; for example Medium, index 2, stores 3 * 1024 * 1024 = 3145728.
                        selectedElementquality = item;
                        switch (item) {
                            case 0:
                                prefrence.setQualityradiostate(0);
                                prefrence.setQualityencoding(5 * 1024 * 1024);
                                qualityText.setText("Very High");
                                break;
                            case 1:
                                prefrence.setQualityradiostate(1);
                                prefrence.setQualityencoding(4 * 1024 * 1024);
                                qualityText.setText("High");
                                break;
                            case 2:
                                prefrence.setQualityradiostate(2);
                                prefrence.setQualityencoding(3 * 1024 * 1024);
                                qualityText.setText("Medium");
                                break;
                            case 3:
                                prefrence.setQualityradiostate(3);
                                prefrence.setQualityencoding(2 * 1024 * 1024);
                                qualityText.setText("Low");
                                break;
                            case 4:
                                prefrence.setQualityradiostate(4);
                                prefrence.setQualityencoding(1 * 1024 * 1024);
                                qualityText.setText("Very Low");
                                break;
                        }
                    }
                });
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Ok only closes the dialog and shows an interstitial, since the item
                        // click has already saved the value.
                        dialogInterface.dismiss();
                        InterstitialAdSingleton.getInstance(SettingActivity.this).showInterstitial();

                    }
                });
                qualityAlert = builder.create();
                qualityAlert.show();
            }
        });


        fpsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog();
            }

            // alert dialog listener
            private void showDialog() {
                if (alert == null) {
                    SingleChoiceWithRadioButton();
                } else {
                    alert.show();
                }
            }


            // alert dialog design and job
            private void SingleChoiceWithRadioButton() {
                // Reads the saved FPS index so the dialog opens with it checked; -1 leaves every
                // item unchecked.
                selectedElement = prefrence.getRadiostate();
                final String[] listItems = new String[]{"60 FPS", "50 FPS", "40 FPS", "30 FPS", "20 FPS", "15 FPS"};
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setTitle("Select FPS");
                builder.setSingleChoiceItems(listItems, selectedElement, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Saves the frame rate and its index together on each tap; index 3, for
                        // example, stores 30 and shows 30fps.
                        selectedElement = item;
                        switch (item) {
                            case 0:
                                prefrence.setRadiostate(0);
                                prefrence.setFps(60);
                                fpsText.setText("60fps");
                                break;
                            case 1:
                                prefrence.setFps(50);
                                prefrence.setRadiostate(1);
                                fpsText.setText("50fps");
                                break;
                            case 2:
                                prefrence.setFps(40);
                                prefrence.setRadiostate(2);
                                fpsText.setText("40fps");
                                break;
                            case 3:
                                prefrence.setFps(30);
                                prefrence.setRadiostate(3);
                                fpsText.setText("30fps");
                                break;
                            case 4:
                                prefrence.setFps(20);
                                prefrence.setRadiostate(4);
                                fpsText.setText("20fps");
                                break;
                            case 5:
                                prefrence.setFps(15);
                                prefrence.setRadiostate(5);
                                fpsText.setText("15fps");
                                break;
                        }
                    }
                });
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // As with the quality dialog, ok dismisses and shows an interstitial and
                        // saves nothing.
                        InterstitialAdSingleton.getInstance(SettingActivity.this).showInterstitial();

                    }
                });
                alert = builder.create();
                alert.show();
            }
        });

        /**
         * Resolution menu
         */

        relativeLayoutResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResolutionDialog();
            }

            // Same build-once-then-reuse pattern as the quality and FPS dialogs.
            private void showResolutionDialog() {
                if (alertResolution == null) {
                    SingleChoiceResolution();
                } else {
                    alertResolution.show();
                }
            }

            private void SingleChoiceResolution() {
                // Unlike the other pickers, this one checks selectedElementResolution as loaded in
                // init instead of reading the preference again.
                final String[] listItemsQuality = new String[]{"Default(Recommended)", "1080p", "720p", "540p", "480p", "360p", "240p"};
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setTitle("Select Resolution");
                builder.setSingleChoiceItems(listItemsQuality, selectedElementResolution, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Each choice stores width, height and its index; for example 720p, index
                        // 2, stores 1280 by 720.
                        selectedElementResolution = item;
                        switch (item) {
                            case 0:
                                // Default stores 1 for both width and height instead of pixel
                                // dimensions.
                                prefrence.setWidth(1);
                                prefrence.setHeight(1);
                                prefrence.setResolutionstate(0);
                                resolutionText.setText("Default");
                                break;
                            case 1:
                                prefrence.setWidth(1920);
                                prefrence.setHeight(1080);
                                prefrence.setResolutionstate(1);
                                resolutionText.setText("1080p");
                                break;
                            case 2:
                                prefrence.setWidth(1280);
                                prefrence.setHeight(720);
                                prefrence.setResolutionstate(2);
                                resolutionText.setText("720p");
                                break;
                            case 3:
                                prefrence.setWidth(960);
                                prefrence.setHeight(540);
                                prefrence.setResolutionstate(3);

                                resolutionText.setText("540p");
                                break;
                            case 4:
                                prefrence.setWidth(854);
                                prefrence.setHeight(480);
                                prefrence.setResolutionstate(4);
                                resolutionText.setText("480p");
                                break;
                            case 5:
                                prefrence.setWidth(480);
                                prefrence.setHeight(360);
                                prefrence.setResolutionstate(5);

                                resolutionText.setText("360p");
                                break;
                            case 6:
                                prefrence.setWidth(352);
                                prefrence.setHeight(240);
                                prefrence.setResolutionstate(6);
                                resolutionText.setText("240p");
                                break;
                        }
                    }
                });
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        InterstitialAdSingleton.getInstance(SettingActivity.this).showInterstitial();

                    }
                });
                alertResolution = builder.create();
                alertResolution.show();
            }
        });

    }

    /**
     * Copies the saved camera flag onto the switch; once the listener is attached, a state change
     * made here fires it.
     */
    private void chage_Switch_Camera() {
        // true = on
        if (prefrence.getCamera()) {
            camera.setChecked(true);
        } else
            camera.setChecked(false);
    }


    // for alert dialog check the current radio button and text view
    private void fpsCheck() {
        // Sets the FPS label from the saved index; an index outside 0 to 5 leaves the label as the
        // layout set it.
        selectedElement = prefrence.getRadiostate();
        if (selectedElement == 0) {
            fpsText.setText("60fps");
        } else if (selectedElement == 1) {
            fpsText.setText("50fps");
        } else if (selectedElement == 2) {
            fpsText.setText("40fps");
        } else if (selectedElement == 3) {
            fpsText.setText("30fps");
        } else if (selectedElement == 4) {
            fpsText.setText("20fps");
        } else if (selectedElement == 5) {
            fpsText.setText("15fps");
        }
    }

    // resolution check current resolution state
    private void qualityResolutionCheck() {
        // Uses the field loaded in init; values outside 0 to 6 leave the label unchanged.
        if (selectedElementResolution == 0) {
            resolutionText.setText("Default");
        } else if (selectedElementResolution == 1) {
            resolutionText.setText("1080p");
        } else if (selectedElementResolution == 2) {
            resolutionText.setText("720p");
        } else if (selectedElementResolution == 3) {
            resolutionText.setText("540p");
        } else if (selectedElementResolution == 4) {
            resolutionText.setText("480p");
        } else if (selectedElementResolution == 5) {
            resolutionText.setText("360p");
        } else if (selectedElementResolution == 6) {
            resolutionText.setText("240p");
        }
    }

    private void qualityEncodingCheck() {
        // Stores the saved quality index in the field and sets the label; values outside 0 to 4
        // leave it unchanged.
        selectedElementquality = prefrence.getQualityradioState();
        if (selectedElementquality == 0) {
            qualityText.setText("Very High");
        } else if (selectedElementquality == 1) {
            qualityText.setText("High");
        } else if (selectedElementquality == 2) {
            qualityText.setText("Medium");
        } else if (selectedElementquality == 3) {
            qualityText.setText("Low");
        } else if (selectedElementquality == 4) {
            qualityText.setText("Very Low");
        }
    }


    // sync the mic switch with the saved preference
    public void chage_Switch() {
        // Called during init and after each mic toggle; setChecked only notifies the listener when
        // the state changes, which keeps the toggle and this sync from looping.
        if (prefrence.getNotiPer()) {
            microphone.setChecked(true);
        } else
            microphone.setChecked(false);
    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner ad held by googleAds once the activity is gone.
        googleAds.destroyAds();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ad calls are paused while the screen is not in front and started again in onResume.
        googleAds.stopAdsCall();
    }

    @Override
    protected void onResume() {
        super.onResume();
        googleAds.startAdsCall();
    }


}
