/*
 * Main screen of the downloader: a pasted post link is normalised and checked, then JsoupAsyncTask
 * fetches the page off the main thread and turns its meta tags into an InstagramImage or
 * InstagramVideo. A dialog lets the user pick a file; the generated permissions dispatcher checks
 * storage access and then calls downloadFile, which writes url, title and ext to preferences,
 * starts MyDownloadService and binds to it. Progress comes back through the bound service's
 * DownloadListener and through a local "garmdownload" broadcast carrying state and percent, and
 * both update the static ring and percent views. The link field and button stay disabled from
 * parse start until one of several success, failure or cancel paths enables them again. Lifecycle
 * flags decide when onAppStart runs, and that method can paste and parse a clipboard link on its
 * own after the floating widget sets its preference flag.
 */
package com.fenbelor.instadown;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.coolerfall.download.DownloadListener;
import com.coolerfall.download.DownloadManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.interstitial.RevMobFullscreen;
import com.fenbelor.instadown.Dialogs.InstagramImgDialog;
import com.fenbelor.instadown.Dialogs.InstagramVidDialog;
import com.fenbelor.instadown.floatview.FloatViewSrevice;
import com.fenbelor.instadown.model.InstagramEntity;
import com.fenbelor.instadown.model.InstagramImage;
import com.fenbelor.instadown.model.InstagramVideo;
import com.fenbelor.instadown.net.MyDownloadService;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import me.drakeet.materialdialog.MaterialDialog;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MainActivity extends AppCompatActivity {

    /**
     * Used in this class as analytics event names passed to sendCustomEvent.
     */
    public static final String ACTION_DOWNLOAD_IMG= "download_img";
    public static final String ACTION_DOWNLOAD_VIDEO= "download_video";
    public static final String ACTION_SHOW_INT_AD= "show_int_ad";
    private static final String ACTION_PASTE_URL= "paste";
    private static final String ACTION_DOWNLOAD_CLICKED= "download_clicked";
    private static final String ACTION_APP_RATE= "app_rate";
    private static final String ACTION_SHOW_IMG_GALLARY="show imgs";
    private static final String ACTION_SHOW_VIDEOS_GALLARY="show videos";
    private static final String ACTION_MORE_APPS="more_apps";
    private static final String ACTION_SHARE_APP="share_app";
    /**
     * Besides naming analytics events, this key also names the boolean preference that onAppStart
     * reads and clears to decide whether to auto-paste a clipboard link.
     */
    private static final String ACTION_AIR_WEDGIT="air";


    /**
     * Keys used two ways: url, title and ext are written to preferences by downloadFile and
     * startDownload, while ext, dest, percent and state are read as extras from the "garmdownload"
     * broadcast.
     */
    public static final String url_pref_name="url";
    public static final String title_pref_name="title";
    public static final String ext_pref_name="ext";
    public static final String dest_pref_name="dest";
    public static final String percent_pref_name="percent";
    public static final String state_pref_name="state";

    /**
     * State values that may arrive in the broadcast's state extra; DownloadStateReciever handles
     * completed and failed in their own branches and treats every other non-empty value alike.
     */
    public static final String started_state = "started";
    public static final String  processing_state= "processing";
    public static final String  downloading_state = "downloading";
    public static final String completed_state = "completed";
    public static final String failed_state = "failed";
    public static final String retrying_state = "retrying";

    /**
     * Foreground tracking shared through statics: isAppInFg says whether onAppStart has run since
     * the last onAppPause, isScrInFg whether this screen is started, and isChangeScrFg whether the
     * last start found the app already in front.
     */
    public static boolean isAppInFg=false;
    public static boolean isScrInFg=false;
    public  static boolean isChangeScrFg=false;
    Button pasteBtn;
    InstagramVidDialog instagramVidDialog;
    InstagramImgDialog instagramImgDialog;
    ProgressDialog pd;
    /**
     * Static so the broadcast receivers, dialog listeners and permission callbacks can reach the
     * current views; each onCreate replaces them with the new layout's views.
     */
    static EditText edittxt;
    static Button btn;
    ClipboardManager cp;
    /**
     * Set in onCreate and read by DownloadStateReciever to build the completion dialog's strings.
     */
    static Resources res;
    /**
     * Platform download service used only by startDownload and queryStatus, distinct from the
     * library DownloadManager in the next field.
     */
    private android.app.DownloadManager mgr=null;
    DownloadManager manager;
    /**
     * Id returned by enqueue in startDownload; stays -1 until then, and the polling thread and
     * queryStatus filter on it.
     */
    private long lastDownload=-1L;
    ImageView gallary,img_gallary;
    ImageView shareOpt;

    /*ads fields*/
    InterstitialAd interstitial;


    /*broadcastReceivers*/

    private BroadcastReceiver onEvent=new BroadcastReceiver() {
        // Registered in onResume for the platform DownloadManager's completion and
        // notification-click actions.
        @Override
        public void onReceive(Context ctxt, Intent i) {
            // A notification click only shows a toast; the completion action is the one that turns
            // input back on.
            if (android.app.DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(i.getAction())) {
                Toast.makeText(ctxt,"hi ",Toast.LENGTH_LONG).show();
            }
            else {
                btn.setEnabled(true);
                edittxt.setEnabled(true);
                Toast.makeText(ctxt,"may be completed ",Toast.LENGTH_LONG).show();

            }
        }
    };




    /*progress_view*/
    static ColorfulRingProgressView crpv;
    /**
     * Percent label shown beside the ring; every progress path writes a number followed by "%".
     */
    static TextView tvPercent;
    /**
     * Set in onCreate and onAppStart and cleared in onAppPause; DownloadStateReciever shows its
     * completion dialog only while this is non-null.
     */
    static MainActivity activity=null;



    /**
     * Trace of a first start: isAppInFg is false, so it becomes true, isChangeScrFg is cleared and
     * onAppStart runs; a start while isAppInFg is already true only sets isChangeScrFg.
     */
    @Override
    protected void onStart() {
        if (isAppInFg == false) {
            isAppInFg=true;
            isChangeScrFg=false;
            onAppStart();
        } else {
            // Another screen of the app comes to the foreground
            isChangeScrFg = true;

        }

        // Marked after the branch so the check above sees the value left by the previous onStop.
        isScrInFg=true;
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
        // With this screen started and isChangeScrFg false, the test is true, so a normal stop
        // ends the foreground period and calls onAppPause; only a stop following a start that
        // found the app in front skips it.
        if (isScrInFg == false || isChangeScrFg == false ) {
            isAppInFg = false;
            onAppPause();

        }
        // Cleared last so the condition above reads the value set by the matching onStart.
        isScrInFg=false;
    }

    /**
     * Runs when a foreground period begins. If the floating widget preference is set, it closes
     * any open choice dialog, clears the flag and, when the first clipboard item holds a post
     * link, puts it in the field and runs the download button's listener as if the user had tapped
     * it.
     */
    public void onAppStart() {
        activity=this;

        // btn_listener is assigned in onCreate, so this guard keeps the auto-paste from running
        // before that listener exists.
        if(Utility.getBooleanFromPref(getApplication(),ACTION_AIR_WEDGIT) && btn_listener!=null) {
            // Closing a shown dialog lets onPostExecute show the reused fragment again for the new
            // link.
            if(instagramVidDialog.isAdded()){
                instagramVidDialog.dismiss();
                instagramVidDialog.onDestroy();
            }
            if(instagramImgDialog.isAdded()){
                instagramImgDialog.dismiss();
                instagramImgDialog.onDestroy();
            }


            // Cleared before acting, so the same flag triggers at most one auto-paste; the widget
            // has to set it again for another.
            Utility.addToPref(getApplication(),ACTION_AIR_WEDGIT,false);


            if(cp.hasPrimaryClip()){
                ClipData data=cp.getPrimaryClip();
                if(data.getItemCount()>0) {
                    ClipData.Item item = data.getItemAt(0);
                    // coerceToText turns a non-text clip, such as a URI, into text so the check
                    // below can still match it.
                    String clip= item.coerceToText(getApplicationContext()).toString();
                    Log.i("clip", clip);
                    // Only links containing the post path are taken; any other clipboard text is
                    // ignored and the field is left unchanged.
                    if(!clip.isEmpty() && clip.contains("instagram.com/p/")) {
                        edittxt.setText(clip);
                        // While the service reports a running download, the link is pasted but no
                        // new parse is started.
                        if(!MyDownloadService.isRunning()) {
                            sendCustomEvent(ACTION_AIR_WEDGIT,"air_paste");
                            // The listener never reads its View argument, so passing null is fine
                            // here.
                            btn_listener.onClick(null);
                        }
                    }
                }
            }

        }


    }

    /**
     * Clearing the static reference makes DownloadStateReciever skip its completion dialog while
     * the app is in the background.
     */
    public void onAppPause() {
        activity=null;

    }


    /**
     * Kept as a field, not just set on the button, so onAppStart can call the same click logic
     * directly.
     */
    View.OnClickListener btn_listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);
        // Set here as well as in onAppStart so the reference exists before the first onStart runs.
        activity=this;

        // Needed before any sendCustomEvent call; every click listener below logs through this
        // instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);



        /*initailize revmobfullscreen*/

        fullscreenIsLoaded=false;
        // When the RevMob session starts, its callback calls loadFullscreen, which sets
        // fullscreenIsLoaded through that ad's own listener.
        revmob = RevMob.startWithListener(MainActivity.this, new RevMobAdsListener() {

            @Override
            public void onRevMobSessionStarted() {
                Log.i("","RevMobSession");
                loadFullscreen();
            }

        },"YOUR_REVMOB_APP_ID");



        res=getResources();
        App application = (App) getApplication();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Screen centre handed to the floating widget in showAir. For a 1080x1920 display this
        // gives x 540 and y 960.0; with an odd width of 1081 the integer division still gives 540,
        // while y keeps its half.
        centerY = (float) (size.y/2.0);
        centerX = size.x/2;

        // Created once and reused for every parse; onPostExecute and onAppStart dismiss them
        // before each reuse.
        instagramVidDialog = new InstagramVidDialog();
        instagramImgDialog = new InstagramImgDialog();

        // The rate prompt becomes eligible after three launches with no waiting period after
        // install, and the library uses the remind interval when the user picks "later".
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(3)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() { // callback listener.
                    @Override
                    public void onClickButton(int which) {
                        sendCustomEvent(ACTION_APP_RATE,"click");
                        Log.d(MainActivity.class.getName(), Integer.toString(which));
                    }
                })
                .monitor();
        // Checks the conditions set up above and shows the prompt only when they are met.
        AppRate.showRateDialogIfMeetsConditions(this);



        Utility.setFont(this,findViewById(R.id.app_title_tv));




        cp=(ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        mgr=(android.app.DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
        manager=new DownloadManager();
        edittxt=(EditText) findViewById(R.id.editText);
        btn = (Button) findViewById(R.id.button1);
        crpv=(ColorfulRingProgressView) findViewById(R.id.crpv);
        tvPercent=(TextView)findViewById(R.id.tvPercent);
        // Progress dialog shown while JsoupAsyncTask runs; onPostExecute dismisses it on every
        // path.
        pd = new ProgressDialog(this);
        ImageView more_btn = (ImageView) findViewById(R.id.more_btn);



        pasteBtn=(Button) findViewById(R.id.paste_btn);
        gallary=(ImageView) findViewById(R.id.gallary_btn);
        // Opens the downloaded-videos grid.
        gallary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCustomEvent(ACTION_SHOW_VIDEOS_GALLARY,"show vids");

                Intent i=new Intent(MainActivity.this,VideosGridActivity.class);
                startActivity(i);
            }
        });
        img_gallary=(ImageView) findViewById(R.id.gallaryimg_btn);
        // Opens the downloaded-images grid.
        img_gallary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendCustomEvent(ACTION_SHOW_IMG_GALLARY,"download canceled after parse");

                Intent i=new Intent(MainActivity.this,ImagesGridActivity.class);
                startActivity(i);
            }
        });



        // Copies the first clip item's text into the field without checking it; the download
        // button does the URL checks. A toast appears only when a clip exists but has no items;
        // with no clip at all nothing happens.
        pasteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cp.hasPrimaryClip()){
                    ClipData data=cp.getPrimaryClip();

                    if(data.getItemCount()>0) {
                        ClipData.Item item = data.getItemAt(0);
                        String clip=item.coerceToText(getApplicationContext()).toString();
                        Log.i("clip", clip);
                        if(!clip.isEmpty()) {
                            edittxt.setText(clip);
                            sendCustomEvent(ACTION_PASTE_URL,"paste");

                        }

                    }else{
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_data_to_paste),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Opens the app's store page through the market: scheme; if no installed app handles that
        // scheme, startActivity throws ActivityNotFoundException and a toast is shown.
        more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCustomEvent(ACTION_MORE_APPS,"click");


                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplication(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
                }
            }
        });


        pd.setTitle("");
        pd.setMessage(getResources().getString(R.string.processing));
        // Not cancelable, so the user cannot dismiss the spinner while the parse runs;
        // onPostExecute dismisses it.
        pd.setCancelable(false);

        // Restores the busy state when the screen is created while the service is already
        // downloading. Negative values are clamped to 0: a reading of -1 shows "0.0%", and 45.5
        // shows "45.5%" with its decimal.
        if(MyDownloadService.isRunning()){
            btn.setEnabled(false);
            edittxt.setEnabled(false);
            tvPercent.setText(""+(MyDownloadService.getCurrent_Precent()<0.0?0.0:MyDownloadService.getCurrent_Precent())+"%");
            crpv.setPercent((float) (MyDownloadService.getCurrent_Precent()<0.0?0.0:MyDownloadService.getCurrent_Precent()));
        }

        // Download button logic: normalise the text into a URL, reject anything that is not a post
        // link, then show the spinner, disable input and start the page parse.
        btn_listener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCustomEvent(ACTION_DOWNLOAD_CLICKED,"click");
                // The ring resets on every tap, even one that fails validation below.
                crpv.setPercent(0);
                tvPercent.setText("0%");

                String input_url;
                input_url= edittxt.getText().toString();

                if(!URLUtil.isValidUrl(input_url)){
                    if(!input_url.contains("www.") && !input_url.contains("m.you")){
                        input_url="www.".concat(input_url);
                    }

                    if(!input_url.contains("http://") && !input_url.contains("https://")){
                        input_url="http://".concat(input_url);
                    }

                }
                Log.i("url",input_url);
                if(!URLUtil.isValidUrl(input_url))  {

                    Toast.makeText(getApplication(),getResources().getString(R.string.invalid_link),Toast.LENGTH_LONG).show();
                    btn.setEnabled(true);
                    edittxt.setEnabled(true);
                }else {
                    // Only post-path links go on to parsing.
                    if (input_url.contains("instagram.com/p/")) {
                        if(!Utility.isConnectingToInternet(getApplicationContext())){
                            Toast.makeText(getApplication(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        }else {
                            // Input stays disabled until a later path turns it back on: a failed
                            // parse, the dialog's cancel, a failed dialog show, a permission
                            // denial, no connection when the download is chosen, or a download
                            // state broadcast.
                            pd.show();
                            btn.setEnabled(false);
                            edittxt.setEnabled(false);
                            sendCustomEvent(ACTION_DOWNLOAD_CLICKED,"parse");
                            // Parsing runs off the main thread; onPostExecute takes the result
                            // back on the main thread.
                            new JsoupAsyncTask().execute(input_url);
                        }
                    } else {
                        // Checks the raw field rather than input_url, because input_url has
                        // already been padded and is never empty here.
                        if(edittxt.getText().toString().isEmpty()){
                            Toast.makeText(getApplication(),getResources().getString(R.string.no_link),Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(getApplication(),getResources().getString(R.string.invalid_link),Toast.LENGTH_LONG).show();
                        }
                        btn.setEnabled(true);
                        edittxt.setEnabled(true);

                    }
                }
            }
        };

        // The same listener object is kept in btn_listener for onAppStart to call.
        btn.setOnClickListener(btn_listener);

        shareOpt= (ImageView) findViewById(R.id.share_btn);

        // Builds a plain-text share of the app's store link through a chooser; any exception from
        // building or starting it is caught, so the tap then does nothing.
        shareOpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCustomEvent(ACTION_SHARE_APP,"click");

                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    String sAux = "\n "+getResources().getString(R.string.share_body)+"\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=" +
                            getPackageName()+" \n\n";
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, getResources().getString(R.string.share_with) ));
                } catch(Exception e) {
                }
            }
        });


        /*Start button blinking*/
        ImageView airWiget = (ImageView) findViewById(R.id.gallaimg_btn);
        // The floating-widget button blinks continuously using the blink animation resource.
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        airWiget.startAnimation(animation);


        airWiget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 sendCustomEvent(ACTION_AIR_WEDGIT,"user click");
                 // Goes through the generated dispatcher so the overlay permission is checked
                 // before showAir runs.
                 MainActivityPermissionsDispatcher.showAirWithCheck(MainActivity.this);
            }
        });



        /*initialize banner ads */

        AdView mAdView2 = (AdView)findViewById(R.id.adViewMin2);
                AdRequest adCRequest = new  AdRequest.Builder().addTestDevice("D344ECC354A3A7DA35AC20D7A54797B9")
                        .addTestDevice("00314E98CBD035D29559367B61899256")
                                .build();
                AdRequest adRequest2 = new  AdRequest.Builder().addTestDevice("D344ECC354A3A7DA35AC20D7A54797B9")
                .addTestDevice("00314E98CBD035D29559367B61899256")
                .build();
        // The banner loads once per onCreate using the second request built above.
        mAdView2.loadAd(adRequest2);


        // Loaded once here; displayInterstitial shows it only when loading has finished.
        interstitial=new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.banner_ad_unit_id_Interstitial));

        AdRequest fulladRequest = new  AdRequest.Builder().addTestDevice("D344ECC354A3A7DA35AC20D7A54797B9")
                .addTestDevice("00314E98CBD035D29559367B61899256")
                .build();
        interstitial.loadAd(fulladRequest);

        // SRC_IN keeps each icon's shape (alpha) and fills it with the primary colour.
        gallary.getDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        shareOpt.getDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        more_btn.getDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        img_gallary.getDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

    }



    /**
     * Connection for the bind in downloadFile. It hands this screen's listener to the service so
     * byte progress reaches the ring.
     */
    private ServiceConnection myConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The service runs in this process, so its binder gives direct access to it
            MyDownloadService.MyLocalBinder binder = (MyDownloadService.MyLocalBinder) service;
            myService = binder.getService();
            // Without this call, progress reaches the ring only through the "garmdownload"
            // broadcast.
            myService.setDownloadListener(listener);
            // isBound tells onPause and onDestroy whether an unbindService call is due.
            isBound=true;

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only called when the service's process is lost; a normal unbind does not call it, so
            // onPause clears the flag itself.
            isBound=false;

        }
    };

    /**
     * Instance obtained from the binder; valid only while isBound is true.
     */
    MyDownloadService myService;
    boolean isBound=false;

    /*File service ended*/


    /*download function*/


    DownloadListener listener= new DownloadListener() {

        @Override
        public void onStart(int downloadId, long totalBytes) {

        }

        @Override
        public void onRetry(int downloadId) {

        }

        @Override
        public void onProgress(int downloadId, final long bytesWritten, final long totalBytes) {
            // 512 of 2048 bytes gives 25.0. A total of -1 gives a negative value, which the range
            // check drops; 0 of 0 gives NaN, which passes the check because comparisons with NaN
            // are false, and is then cast to 0.
            final double percent = bytesWritten/(double)totalBytes*100;
            if(crpv!=null && tvPercent!=null) {
                if (percent < 0.0 || percent > 100.0) {
                    return;
                }

                Log.i("activity", "" + percent);
                // runOnUiThread makes the view update happen on the main thread whichever thread
                // the service calls from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cast truncates, so 99.9 shows as 99 until the 100% broadcast
                        // arrives.
                        crpv.setPercent((int) percent);
                        tvPercent.setText("" + (int) percent + "%");
                    }
                });
            }
        }

        @Override
        public void onSuccess(int downloadId, String filePath) {

        }

        @Override
        public void onFailure(int downloadId, int statusCode, String errMsg) {

        }
    };
    /*Download fucntion ended*/



    private BroadcastReceiver DownloadStateReciever=new BroadcastReceiver() {
        // Kept as a field so the buttons' listeners can dismiss the dialog they belong to.
        MaterialDialog open_vid_dialog;

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null) {
                String state = intent.getStringExtra(state_pref_name);
                // -1 marks a missing percent extra; the range checks below then skip the ring
                // update.
                final double percent=intent.getDoubleExtra(percent_pref_name,-1);
                if (state == null || state.isEmpty()) {
                    return;
                }
                Log.i("reciever", "state changed " + state);
                // On completion, the ring is set to 100 only when the broadcast carries exactly
                // 100, so a missing percent leaves the last value shown.
                if (state.equalsIgnoreCase(completed_state) && btn!=null && edittxt!=null) {
                    final String ext=intent.getStringExtra(ext_pref_name);
                    final String dest=intent.getStringExtra(dest_pref_name);
                    btn.setEnabled(true);
                    edittxt.setEnabled(true);
                    if(crpv!=null && tvPercent!=null && percent==100){
                        crpv.setPercent(100);
                        tvPercent.setText("100%");
                    }

                    // The Open/Cancel dialog is built only while the app counts as in foreground;
                    // otherwise input is re-enabled with no prompt.
                    if(activity!=null) {


                        open_vid_dialog = new MaterialDialog(MainActivity.this)
                                .setTitle(res.getString(R.string.download_completed))
                                .setMessage("")
                                .setPositiveButton(res.getString(R.string.open), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        File f = new File(dest);
                                            Intent intnt;
                                        if(ext.equalsIgnoreCase("jpg")){
                                            intnt= new Intent(MainActivity.this,ImageViewer.class);
                                        }else{
                                             intnt= new Intent(MainActivity.this,VideoPlayer.class);
                                            intnt.putExtra("type","share_view");
                                        }

                                        intnt.putExtra("uri", Uri.fromFile(f).toString());
                                        startActivity(intnt);
                                        // The interstitial is shown right after the viewer is
                                        // launched, and only if it has loaded.
                                        displayInterstitial();
                                        open_vid_dialog.dismiss();
                                    }
                                }).setNegativeButton(res.getString(R.string.cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        open_vid_dialog.dismiss();
                                    }
                                });
                        // If the window can no longer show a dialog, the exception is caught and
                        // no dialog appears.
                        try {
                            open_vid_dialog.show();
                        }catch (Exception e){

                        }
                    }

                } else if (state.equalsIgnoreCase(failed_state) && btn!=null && edittxt!=null) {
                    // On failure the ring returns to 0, unless percent is missing or out of range,
                    // in which case it returns early and the last value stays.
                    Log.i("state","failedin if");
                    btn.setEnabled(true);
                    edittxt.setEnabled(true);
                    if(crpv!=null && tvPercent!=null) {
                        if (percent < 0.0 || percent > 100.0) {
                            return;
                        }
                        crpv.setPercent(0);
                        tvPercent.setText("0%");
                    }
                }
                else{

                    // Any other state, such as started, processing, downloading or retrying, also
                    // re-enables input and zeroes the ring under the same range rule.
                    if(btn!=null && edittxt!=null){
                        btn.setEnabled(true);
                        edittxt.setEnabled(true);
                        if(crpv!=null && tvPercent!=null) {
                            if (percent < 0.0 || percent > 100.0) {
                                return;
                            }
                            crpv.setPercent(0);
                            tvPercent.setText("0%");
                        }
                    }
                }
            }
        }
    };


    /**
     * Both receivers are active only between onResume and onPause, so broadcasts sent while the
     * screen is paused are not delivered here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter f = new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        f.addAction(android.app.DownloadManager.ACTION_NOTIFICATION_CLICKED);
        registerReceiver(onEvent, f);
        // Registers for the local broadcast action the download state updates are sent on.
        LocalBroadcastManager.getInstance(this).registerReceiver(DownloadStateReciever, new IntentFilter("garmdownload"));
    }


    @Override
    protected void onPause() {
        // Unbinds only while bound and the service still reports a running download; isBound is
        // cleared so onDestroy does not unbind a second time.
        if(myConnection!=null && isBound  && MyDownloadService.isRunning()){
            unbindService(myConnection);
            isBound=false;
        }
        super.onPause();
        // Must pair with the registrations in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(DownloadStateReciever);
        unregisterReceiver(onEvent);
    }


    /**
     * Downloads through the platform DownloadManager instead of the service: stores url, title and
     * ext, maps ext to a file extension, enqueues into public Downloads under a random name, and
     * polls progress on a thread.
     */
    private void startDownload(String url,String title,String ext) {
        Utility.addToPref(getApplicationContext(),url_pref_name,url);
        Utility.addToPref(getApplicationContext(),title_pref_name,title);
        Utility.addToPref(getApplicationContext(),ext_pref_name,ext);


        // ext must be non-null. A case-insensitive "jpg" stays jpg; otherwise the MIME type is
        // matched exactly, so "video/webm" becomes webm, while "Video/MP4" or any unknown type
        // falls to mp4.
        String extension="";
        if(ext.equalsIgnoreCase("jpg")) {
            extension = "jpg";
        }else {
            switch (ext) {
                case "video/mp4":
                    extension = "mp4";
                    break;
                case "video/webm":
                    extension = "webm";
                    break;
                case "video/x-flv":
                    extension = "flv";
                    break;
                case "video/3gpp":
                    extension = "3gpp";
                    break;
                default:
                    extension = "mp4";
                    break;
            }
        }
        // A random UUID name keeps files from colliding, for example "<uuid>.webm".
        String destPath = UUID.randomUUID() + "." + extension;
        Uri                 uri=Uri.parse(url);

        // Creates the public Downloads directory in case it does not exist yet, before the request
        // points into it.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();

        android.app.DownloadManager.Request       req = new android.app.DownloadManager.Request(uri);

        // Allows Wi-Fi or mobile data but not roaming, and lets the media scanner index the file.
        req.setAllowedNetworkTypes(android.app.DownloadManager.Request.NETWORK_WIFI
                | android.app.DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("Gram Downloader")
                .setDescription("Description.")
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, destPath)
                .allowScanningByMediaScanner();
        // The system notification is shown while the download runs and stays after it completes.
        req.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        req.setVisibleInDownloadsUi(true);

        // enqueue returns the id that the polling loop and queryStatus filter on.
        lastDownload=mgr.enqueue(req);


        Uri uriUrl = Uri.parse( "content://media/external/video/media/");

        // The observer watches the external video media URI and its descendants; its onChange only
        // logs.
        getContentResolver().registerContentObserver(uriUrl, true, new DownloadObserver(null));

        /*Polling the download and showing its progress in the ring view */
        new Thread(new Runnable() {

            @Override
            public void run() {

                boolean downloading = true;

                // Each pass queries the download by id, reads bytes and status, posts the percent
                // to the ring and sleeps 70 ms; the loop ends once the status reads successful.
                while (downloading) {

                    

                    android.app.DownloadManager.Query q = new android.app.DownloadManager.Query();
                    q.setFilterById(lastDownload);

                    Cursor cursor = mgr.query(q);
                    // Assumes the query returns a row for the id; the cursor is closed at the end
                    // of each pass, after statusMessage has read it.
                    cursor.moveToFirst();
                    final int bytes_downloaded = cursor.getInt(cursor
                            .getColumnIndex(android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    if (cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS)) == android.app.DownloadManager.STATUS_SUCCESSFUL) {
                        downloading = false;
                    }
                    // 300 of 1200 bytes gives 25. A total of -1 with 0 bytes gives -0.0, cast to
                    // 0, and 0 of 0 gives NaN, also cast to 0.
                    final int dl_progress = (int) ((bytes_downloaded / (double) bytes_total) * 100f);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            crpv.setPercent(dl_progress);
                            tvPercent.setText("" + dl_progress + "%");
                        }
                    });
                    try {
                        Thread.sleep(70);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Log.d("progress",statusMessage(cursor)+"");
                    cursor.close();
                }

            }
        }).start();
    }

    /**
     * Looks up the download by lastDownload, logs its main columns and shows its status as a
     * toast.
     */
    private void queryStatus() {
        Cursor c=mgr.query(new android.app.DownloadManager.Query().setFilterById(lastDownload));

        if (c==null) {
            Toast.makeText(this, "download not found", Toast.LENGTH_LONG).show();
        }
        else {
            // Reads the first row without checking that one exists.
            c.moveToFirst();

            Log.d(getClass().getName(), "COLUMN_ID: "+c.getLong(c.getColumnIndex(android.app.DownloadManager.COLUMN_ID)));
            Log.d(getClass().getName(), "COLUMN_BYTES_DOWNLOADED_SO_FAR: "+c.getLong(c.getColumnIndex(android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
            Log.d(getClass().getName(), "COLUMN_LAST_MODIFIED_TIMESTAMP: "+c.getLong(c.getColumnIndex(android.app.DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP)));
            Log.d(getClass().getName(), "COLUMN_LOCAL_URI: "+c.getString(c.getColumnIndex(android.app.DownloadManager.COLUMN_LOCAL_URI)));
            Log.d(getClass().getName(), "COLUMN_STATUS: "+c.getInt(c.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS)));
            Log.d(getClass().getName(), "COLUMN_REASON: "+c.getInt(c.getColumnIndex(android.app.DownloadManager.COLUMN_REASON)));

            Toast.makeText(this, statusMessage(c), Toast.LENGTH_LONG).show();

            c.close();
        }
    }

    /**
     * Maps the cursor's COLUMN_STATUS to a short text; any code not listed gets the "nowhere in
     * sight" text, so the initial "???" is always replaced.
     */
    private String statusMessage(Cursor c) {

        String msg="???";


        switch(c.getInt(c.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS))) {
            case android.app.DownloadManager.STATUS_FAILED:
                msg="download fialed";
                break;

            case android.app.DownloadManager.STATUS_PAUSED:
                msg="download paused";
                break;

            case android.app.DownloadManager.STATUS_PENDING:
                msg="Pending";
                break;

            case android.app.DownloadManager.STATUS_RUNNING:
                msg="in Progress";
                break;

            case android.app.DownloadManager.STATUS_SUCCESSFUL:
                msg="completed";
                break;

            default:
                msg="download is nowhere in sight";
                break;
        }

        return(msg);
    }
    /**
     * Fetches the page at params[0] and builds a model from its meta tags: a first pass sets the
     * kind from the "medium" meta, and a second pass fills that kind's fields from og: properties.
     */
    class JsoupAsyncTask extends AsyncTask<String, Void, InstagramEntity> {

        @Override
        protected InstagramEntity doInBackground(String... params) {
            Document doc;
            // Stays null on a fetch failure or when the page has no recognised medium tag, which
            // sends onPostExecute to its failure toast.
            InstagramEntity entity=null;
            try {
                InstagramVideo video=new InstagramVideo();
                InstagramImage image=new InstagramImage();
                entity=image;
                doc = Jsoup.connect(params[0]).get();

                // Two passes are needed because the property tags may come before the "medium"
                // tag, and the second pass must already know the kind. When several medium tags
                // appear, the last one wins.
                int itIs=0;//0 na, 1 img, 2 video
                Elements mElems=doc.select("meta");

                for (Element elm : mElems) {
                    if(elm.attr("name").equalsIgnoreCase("medium") && elm.attr("content") !=null && elm.attr("content").equalsIgnoreCase("image")){
                        itIs=1;
                    }
                    if(elm.attr("name").equalsIgnoreCase("medium") && elm.attr("content") !=null && elm.attr("content").equalsIgnoreCase("video")){
                        itIs=2;
                    }

                }

                for (Element elm : mElems) {

                    // Jsoup's attr returns an empty string, not null, for a missing attribute, so
                    // every meta element reaches the switch and those without a listed property
                    // match no case.
                    if(elm.attr("property") !=null && elm.attr("content") !=null) {

                        if(itIs==1){
                            String property=elm.attr("property");
                            String content=elm.attr("content");
                            switch (property){
                                case "og:title":
                                    image.setTitle(content);
                                    break;

                                case "og:description":
                                    image.setDescription(content);
                                    break;

                                case "og:image":
                                    image.setImage_url(content);
                                    break;

                                case "og:type":
                                    image.setType(content);
                                    break;
                            }
                        }else if(itIs==2){
                            String property=elm.attr("property");
                            String content=elm.attr("content");
                             switch (property){
                                 case "og:title":
                                     video.setTitle(content);
                                     break;

                                 case "og:description":
                                     video.setDescription(content);
                                     break;

                                 case "og:image":
                                     video.setImage_url(content);
                                     break;

                                 case "og:type":
                                     video.setType(content);
                                     break;

                                 // The MIME type from og:video:type is stored as the video's ext.
                                 case "og:video:type":
                                     video.setExt(content);
                                     break;

                                 // Both the plain and secure video URLs are kept; the dialog
                                 // receives the whole model and reports which URL and ext were
                                 // picked.
                                 case "og:video":
                                     video.setUrl( content);
                                     break;

                                 case "og:video:secure_url":
                                     video.setS_url(content);
                                     break;

                                 case "og:video:width":
                                     video.setWidth(content);
                                     break;

                                 case "og:video:height":
                                     video.setHeight(content);
                                     break;
                             }
                        }

                    }
                }

                // Kind 0 (no medium tag, or neither "image" nor "video") yields null even though
                // some fields may have been filled.
                if(itIs==1){
                    entity=image;
                }else if(itIs==2){
                    entity=video;
                }else{
                    entity=null;
                }


            } catch (IOException e) {
                // Jsoup raises network errors and HTTP error statuses as IOException, so both end
                // up as null.
                entity=null;
            }
            return entity;
        }


        /**
         * Runs on the main thread. Dismissing a dialog that is already added first is needed
         * because showing an already added fragment instance again throws IllegalStateException.
         */
        @Override
        protected void onPostExecute(InstagramEntity entity) {
            if(instagramVidDialog.isAdded()){
                instagramVidDialog.dismiss();
                instagramVidDialog.onDestroy();
            }

            if(instagramImgDialog.isAdded()){
                instagramImgDialog.dismiss();
                instagramImgDialog.onDestroy();
            }


            // instanceof is already false for null, so these branches run only for a real model.
            if(entity instanceof InstagramVideo && entity!=null){
                final InstagramVideo video=(InstagramVideo) entity;
                // Log.i rejects a null message, so every field logged here must be non-null for
                // this branch to go on.
                Log.i("instaVideo",video.getTitle());
                Log.i("instaVideo",video.getDescription());
                Log.i("instaVideo",video.getType());
                Log.i("instaVideo",video.getExt());
                Log.i("instaVideo",video.getImage_url());
                Log.i("instaVideo",video.getUrl());
                Log.i("instaVideo",video.getS_url());
                Log.i("instaVideo",video.getWidth());
                Log.i("instaVideo",video.getHeight());

                Bundle bundle=new Bundle();
                // The dialog reads the model from its arguments under the key "video".
                bundle.putSerializable("video",video);


                instagramVidDialog.setArguments(bundle);
                // Choosing a file calls downloadFileWithCheck, which checks storage permission and
                // then calls downloadFile; cancelling re-enables input.
                instagramVidDialog.setListener(new InstagramVidDialog.OnUrlSelectedListener() {
                    @Override
                    public void onUrlSelected(String video_url) {

                    }

                    @Override
                    public void onUrlSelected(String url,String ext) {
                        sendCustomEvent(ACTION_DOWNLOAD_VIDEO,"download after parse");
                        MainActivityPermissionsDispatcher.downloadFileWithCheck(MainActivity.this,url,video.getTitle(),ext);

                    }

                    @Override
                    public void onCancel() {
                        btn.setEnabled(true);
                        sendCustomEvent(ACTION_DOWNLOAD_VIDEO,"download canceled after parse");
                        edittxt.setEnabled(true);
                    }
                });


                // The spinner is dismissed before the dialog is shown, so both are never on screen
                // together.
                pd.dismiss();
                // If the show fails, for example after the state has been saved, input is
                // re-enabled so the screen is not left locked.
                try {
                    instagramVidDialog.show(getFragmentManager(), "insta");
                }catch (Exception e){
                    btn.setEnabled(true);
                    edittxt.setEnabled(true);
                }

                // Requested right after the choice dialog; it appears only if the interstitial has
                // loaded.
                displayInterstitial();

            }else if (entity instanceof InstagramImage && entity!=null){

                final InstagramImage img= (InstagramImage) entity;
                Log.i("instaimg",img.getTitle());
                Log.i("instaimg",img.getDescription());
                Log.i("instaimg",img.getType());
                Log.i("instaimg",img.getImage_url());
                Bundle bundle=new Bundle();
                bundle.putSerializable("img",img);
                instagramImgDialog.setArguments(bundle);
                instagramImgDialog.setListener(new InstagramImgDialog.OnUrlSelectedListener() {
                    @Override
                    public void onUrlSelected(String video_url) {

                    }

                    @Override
                    public void onUrlSelected(String url,String ext) {
                        sendCustomEvent(ACTION_DOWNLOAD_IMG,"download after parse");
                        // The title passed on is the one parsed from og:title.
                        MainActivityPermissionsDispatcher.downloadFileWithCheck(MainActivity.this, url, img.getTitle(),ext);

                    }

                    @Override
                    public void onCancel() {
                        btn.setEnabled(true);

                        Log.i("dialog","dialog canceled");
                        sendCustomEvent(ACTION_DOWNLOAD_IMG,"download canceled after parse");

                        edittxt.setEnabled(true);

                    }
                });

                pd.dismiss();
                try {
                    instagramImgDialog.show(getFragmentManager(), "insta");
                }catch (Exception e){
                    btn.setEnabled(true);
                    edittxt.setEnabled(true);
                }

                displayInterstitial();

            } else{
                // Covers a null result: dismiss the spinner, show the failure toast and re-enable
                // input. runOnUiThread runs the action at once here, since onPostExecute is
                // already on the main thread.
                pd.dismiss();
                Toast.makeText(getApplication(),getResources().getString(R.string.can_not_complete_action),Toast.LENGTH_LONG).show();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn.setEnabled(true);
                        edittxt.setEnabled(true);
                    }
                });
            }


        }
    }



    /* Invoke displayInterstitial() when you are ready to display an interstitial.  */
    public void displayInterstitial() {
                // Shows the interstitial only once loading has finished; otherwise nothing happens
                // and no event is logged.
                if (interstitial.isLoaded()) {
                    sendCustomEvent(ACTION_SHOW_INT_AD,"show");
                    interstitial.show();
                }
    }


    @Override
    protected void onDestroy() {
        // Releases a binding that onPause did not already release.
        if(isBound && myConnection!=null) {
            unbindService(myConnection);
        }
        super.onDestroy();
    }

    //air

    private float centerX;
    /**
     * Vertical screen centre from onCreate, sent as the "y" extra in showAir.
     */
    float centerY=0;


    /**
     * Shared rationale prompt. Allow re-issues the permission request; Deny re-enables input and
     * cancels the request, which the library then reports to the denied callback. Not cancelable,
     * so the user must pick one.
     */
    private void showRationaleDialog(@StringRes int messageResId, final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        btn.setEnabled(true);
                        edittxt.setEnabled(true);
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .setMessage(messageResId)
                .show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The dispatcher routes results for the permissions it requested to the annotated methods.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // NOTE: delegate the permission handling to generated method
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The overlay permission's answer comes back from the system settings screen.
        MainActivityPermissionsDispatcher.onActivityResult(this, requestCode);
    }

    /**
     * Starts the floating-widget service with the screen centre as "x" and "y" extras; runs only
     * after the overlay permission is confirmed.
     */
    @NeedsPermission({Manifest.permission.SYSTEM_ALERT_WINDOW})
    public void showAir(){
        Intent intent = new Intent(MainActivity.this, FloatViewSrevice.class);
        intent.putExtra("y",centerY);
        intent.putExtra("x",centerX);
        startService(intent);
    }

    /**
     * Called through the dispatcher after storage permission is granted. With no connection it
     * shows a toast and re-enables input; otherwise it records the choice and starts and binds the
     * service.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void downloadFile(String url,String title,String ext) {
        if(!Utility.isConnectingToInternet(getApplicationContext())){
            Toast.makeText(getApplication(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            btn.setEnabled(true);
            edittxt.setEnabled(true);
        }else {
            Intent intent = new Intent(this, MyDownloadService.class);

            // The intent carries no extras, so these preference writes are the only place here
            // that records the chosen url, title and ext before the service starts.
            Utility.addToPref(getApplicationContext(), url_pref_name, url);
            Utility.addToPref(getApplicationContext(), title_pref_name, title);
            Utility.addToPref(getApplicationContext(), ext_pref_name, ext);
            // Started as well as bound, so the service keeps running after onPause unbinds it.
            startService(intent);
            try {
                bindService(intent, myConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                Log.i("exception", "Hi expetion");
            }
        }
    }




    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationaleForSD(final PermissionRequest request) {
        // Uses the shared rationale dialog, whose Deny button re-enables input.
        showRationaleDialog(R.string.permission_contacts_rationale, request);
    }

    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onSDDenied() {
        // A denial ends the flow, so input is turned back on.
        Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
        btn.setEnabled(true);
        edittxt.setEnabled(true);
    }

    // onNeverAskAgain{your permission} is called when the user check "Never ask again" on permission dialog
    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onSDNeverAskAgain() {
        // With "never ask again" set, no prompt appears; input is simply turned back on.
        btn.setEnabled(true);
        edittxt.setEnabled(true);
    }



    /*rev mob fullscreen ads code piece*/
    private RevMobFullscreen fullscreen;
    private RevMob revmob;
    private boolean fullscreenIsLoaded;
    /**
     * Creates the RevMob video ad; its callbacks set fullscreenIsLoaded when it loads and clear it
     * when it starts or fails to arrive.
     */
    public void loadFullscreen() {
        fullscreen = revmob.createVideo(MainActivity.this, new RevMobAdsListener() {
            @Override
            public void onRevMobVideoLoaded() {
                fullscreenIsLoaded = true;
            }

            @Override
            public void onRevMobVideoStarted() {
                fullscreenIsLoaded=false;
            }

            @Override
            public void onRevMobAdNotReceived(String message) {
                fullscreenIsLoaded = false;
            }
        });
    }
    /**
     * Plays the video ad only when the flag says it is loaded; otherwise it just logs.
     */
    public void showFullscreen() {
        if (fullscreenIsLoaded) {
            fullscreen.showVideo();
        } else {
            Log.i("RevMob", "Ad not loaded yet.");
        }
    }
    /*ended rev mobfullscreen video ads*/

    /*
    firebase event logger
     */

    private FirebaseAnalytics mFirebaseAnalytics;
     /**
      * Logs a select-content event with fixed item values.
      */
     void sendEvent(){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "name");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
    /**
     * Logs the action string as the event name with the type string as its one parameter; every
     * click handler here goes through this method.
     */
    void sendCustomEvent(String action, String type){
        Bundle params = new Bundle();
        params.putString("type", type);
        mFirebaseAnalytics.logEvent(action, params);
    }
    void setProperty(String property){
        // Sets the user property "favorite_food" to the given value.
        mFirebaseAnalytics.setUserProperty("favorite_food", property);
    }

    /**
     * Observer registered in startDownload on the external video media URI; it only logs which URI
     * changed.
     */
    public class DownloadObserver extends ContentObserver {
        public DownloadObserver(Handler handler) {
            super(handler);
        }
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d("DownloadObserver", "Download " + uri + " updated");
        }
    }



}
