/*
 * Shows a list of recorded videos as rows, each with a capitalized name, the file's last-modified
 * time and a thumbnail, and wires row buttons to play, rename, delete and share the file. A popup
 * menu on each row forwards to those buttons, or opens TrimmerActivity after reading the video's
 * duration. Thumbnails are made from the video file, scaled, written as JPEG files in the app's
 * private files directory and loaded with Picasso from their file URIs. Rename and delete change
 * the list handed to the constructor, which the adapter keeps rather than copies, and then notify
 * the RecyclerView. Holders read typefaces from the static controller that the constructor sets.
 */
package com.selreno.screenrecorder.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selreno.screenrecorder.R;
import com.selreno.screenrecorder.activities.TrimmerActivity;
import com.selreno.screenrecorder.ads.AppController;
import com.selreno.screenrecorder.ads.InterstitialAdSingleton;
import com.selreno.screenrecorder.helper.Constants;
import com.selreno.screenrecorder.models.VideoModel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {

    private Context mcontext;
    private List<VideoModel> lstVideoModel;
    /**
     * Scratch fields shared by every row: each bind overwrites myString and upperString, and each
     * rename dialog overwrites old_name and new_name, which its Rename handler reads later.
     */
    private String myString, upperString;
    private String old_name, name;
    private EditText new_name;
    /**
     * Static so the static MyViewHolder can read typefaces from it; it is set by the constructor
     * before any holder is created.
     */
    private static AppController controller;

    /**
     * Takes the application context from the given context and casts it to AppController, so the
     * app's Application class must be AppController or the cast throws.
     */
    public RecyclerViewAdapter(Context mcontext, List<VideoModel> lstVideoModel) {
        this.mcontext = mcontext;
        controller = (AppController) mcontext.getApplicationContext();
        this.lstVideoModel = lstVideoModel;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        LayoutInflater mInflater = LayoutInflater.from(mcontext);
        view = mInflater.inflate(R.layout.layout_item_recordings, parent, false);

        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, final int position) {
        Log.e("BindView",position+"");
        myString = lstVideoModel.get(position).getVideo_name();
        // Upper-cases only the first character, so "video1.mp4" shows as "Video1.mp4"; the name
        // must be non-empty for substring(0, 1).
        upperString = myString.substring(0, 1).toUpperCase() + myString.substring(1);
        myViewHolder.tv_name.setText(upperString);

        // Parsing and then taking getPath accepts either a plain path or a file URI string, since
        // both give the same path.
        Uri myuri = Uri.parse(lstVideoModel.get(position).getVideo_path());

        File file = new File(myuri.getPath());
        // File.lastModified returns 0 for a missing file, which would show the 1970 epoch date.
        Date lastModified = new Date(file.lastModified());

        // tv_length displays the modification date string, not a duration.
        myViewHolder.tv_length.setText(lastModified.toString());

        // The thumbnail is built and written to disk during binding, so each bind of a row creates
        // a new JPEG file.
        Uri uri = bitmapToUriConverter(ThumbnailUtils.createVideoThumbnail(myuri.getPath(), MediaStore.Video.Thumbnails.MICRO_KIND));
        Picasso.with(mcontext).load(uri).into(myViewHolder.image_icon);
        Log.e("adapter", "value is " + uri);

        // Opens the file in any app that handles video; if none does, startActivity throws and the
        // catch shows a toast instead.
        myViewHolder.imageView_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    String myString = lstVideoModel.get(position).getVideo_path();
                    File file = new File(myString);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "video/*");
                    mcontext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mcontext, "No App Found To Play Video", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Tapping the thumbnail behaves exactly like tapping play.
        myViewHolder.image_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myViewHolder.imageView_play.performClick();
            }
        });

        myViewHolder.imageView_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog view is inflated without a parent because AlertDialog hosts it.
                View mView = LayoutInflater.from(mcontext).inflate(R.layout.layout_rename_dialog, null);

                AlertDialog.Builder mBuilder = new AlertDialog.Builder(mcontext);
                mBuilder.setView(mView);

                // These handles are stored in fields so the Rename handler can read the text and
                // the original name once the button is pressed.
                new_name = mView.findViewById(R.id.editTextRename);
                old_name = lstVideoModel.get(position).getVideo_name();

                mBuilder.setCancelable(false);
                mBuilder.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        name = new_name.getText().toString();
                        // The whole name must be letters, digits or dots, and the empty string
                        // also matches: "clip2" passes, "my clip" fails on the space.
                        Pattern pattern = Pattern.compile("[a-zA-Z0-9.]*");
                        Matcher matcher = pattern.matcher(name);

                        // Whether the entered name already carries a known extension
                        Boolean hasExtension = (name.indexOf(".wav")) > 0 || (name.indexOf(".mp4")) > 0;

                        // Rejects empty input and a bare ".mp4" or ".wav". hasExtension uses
                        // indexOf > 0, so an extension at index 0 does not count; "clip.mp4" finds
                        // it at 4.
                        if (name.length() != 0 && !name.equals("") && !name.equals(".mp4") && !name.equals(".wav")) {
                            // On invalid characters the dialog closes and performClick reopens a
                            // fresh one, which reassigns old_name and new_name.
                            if (!matcher.matches()) {
                                Toast.makeText(mcontext, "Enter Valid File Name", Toast.LENGTH_LONG).show();
                                dialogInterface.dismiss();
                                myViewHolder.imageView_rename.performClick();
                            }
                            else if(hasExtension){
                                Log.e("adapter","else rename");
                                File Myfile = Environment.getExternalStorageDirectory();
                                File mydir = new File(Myfile, "/" + Constants.dirName);
                                // The source file is found by name inside Constants.dirName, not
                                // by the stored path. If it is not there, another recording holds
                                // the new name, or the rename fails, the dialog closes and nothing
                                // changes.
                                File from = new File(mydir, old_name);
                                File to = new File(mydir, name);
                                if (from.exists() && !to.exists() && from.renameTo(to)) {
                                    Log.e("adapter", "from file exists");
                                    // The model gets the new name and the full new path, and
                                    // notifyItemChanged rebinds the row so its label and captured
                                    // values refresh.
                                    lstVideoModel.get(position).setVideo_name(name);
                                    lstVideoModel.get(position).setVideo_path(to.getPath());
                                    notifyItemChanged(position);
                                    InterstitialAdSingleton.getInstance(mcontext).showInterstitial();
                                }

                            } else
                            {
                                // Names without a known extension get ".mp4": "clip" becomes
                                // "clip.mp4" and "clip.v1" becomes "clip.v1.mp4".
                                name = name + ".mp4";
                                Log.e("name","value is"+name);

                                Log.e("adapter","else rename");
                                // Same lookup and guarded rename as above: the file must exist
                                // under old_name in Constants.dirName, the target name must be
                                // free, and renameTo must succeed before the model changes.
                                File Myfile = Environment.getExternalStorageDirectory();
                                File mydir = new File(Myfile, "/" + Constants.dirName);
                                File from = new File(mydir, old_name);
                                File to = new File(mydir, name);
                                if (from.exists() && !to.exists() && from.renameTo(to)) {
                                    Log.e("adapter", "from file exists");
                                    lstVideoModel.get(position).setVideo_name(name);
                                    lstVideoModel.get(position).setVideo_path(to.getPath());
                                    notifyItemChanged(position);
                                    InterstitialAdSingleton.getInstance(mcontext).showInterstitial();
                                }
                            }
                        } else {
                            // Empty input or a bare extension also closes the dialog and reopens
                            // it, so the user can only leave through Cancel or a valid name.
                            Toast.makeText(mcontext, "Enter file name", Toast.LENGTH_LONG).show();
                            dialogInterface.dismiss();
                            myViewHolder.imageView_rename.performClick();
                        }

                    }
                });
                // Cancelling also shows an interstitial before closing.
                mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        InterstitialAdSingleton.getInstance(mcontext).showInterstitial();
                        dialog.cancel();
                    }
                });
                mBuilder.show();
            }
        });

        // Delete uses the stored path, not the directory lookup that rename uses; when the file
        // does not exist no dialog opens and nothing happens.
        myViewHolder.imageView_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Uri myuri = Uri.parse(lstVideoModel.get(position).getVideo_path());
                final File fdelete = new File(myuri.getPath());

                if (fdelete.exists()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);

                    builder.setTitle("Delete");
                    builder.setMessage("Are you sure you want to delete?");

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The list entry is removed only if the file was actually deleted.
                            if (fdelete.delete()) {
                                lstVideoModel.remove(position);
                                notifyItemRemoved(position);
                                // notifyDataSetChanged rebinds every row so the listeners on the
                                // rows after the removed one capture their new, shifted positions.
                                notifyDataSetChanged();
                                Toast.makeText(mcontext, "File Deleted", Toast.LENGTH_SHORT).show();

                                InterstitialAdSingleton.getInstance(mcontext).showInterstitial();
                            } else {
                                Toast.makeText(mcontext, "File Not Deleted", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            InterstitialAdSingleton.getInstance(mcontext).showInterstitial();
                        }
                    });

                    builder.show();
                }
            }
        });

        myViewHolder.imageView_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message;
                // Builds the recommendation text from a store link with the app's package id
                // appended.
                String shareBody = "https://play.google.com/store/apps/details?id=" + "com.selreno.screenrecordervideo";
                // The stored value may be a plain path or a file URI; the attachment is always a file URI.
                Uri myuri = Uri.fromFile(new File(Uri.parse(lstVideoModel.get(position).getVideo_path()).getPath()));
                message = "\nLet me recommend you this application\n\n";
                message = message + shareBody + "\n\n";
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, message);
                intent.putExtra(Intent.EXTRA_STREAM, myuri);
                intent.setType("video/*");
                // Grants the receiving app read access to the attached stream.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser lets the user pick a target even if a default app is set.
                mcontext.startActivity(Intent.createChooser(intent, "Share images..."));

            }
        });

        myViewHolder.imageView_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is anchored to the row's "more" button.
                PopupMenu popupMenu = new PopupMenu(mcontext,myViewHolder.imageView_more);
                popupMenu.inflate(R.menu.more_option);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId())
                        {

                            // Each menu entry other than edit forwards to the matching row button,
                            // so its behaviour stays in one place.
                            case R.id.more_delete:
                                myViewHolder.imageView_del.performClick();
                                return true;

                            case R.id.more_edit:

                                // Edit reads the duration before opening the trimmer.
                                String videoPath = lstVideoModel.get(position).getVideo_path();
                                MediaMetadataRetriever myRetriever = new MediaMetadataRetriever();
                                // METADATA_KEY_DURATION is a string in milliseconds. It is passed
                                // on as "maxduration"; 0 means the video could not be read.
                                int maxDuration = 0;
                                // The RuntimeException catch covers setDataSource failing on an
                                // unreadable file and parseInt failing when no duration key is
                                // present, as with a null value; maxDuration then stays 0.
                                try {
                                    myRetriever.setDataSource(mcontext, Uri.fromFile(new File(videoPath)));
                                    // A 90-second clip gives the string "90000", which parses to
                                    // 90000 ms.
                                    maxDuration = Integer.parseInt(myRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                }
                                // release is wrapped separately so it runs even when reading the
                                // metadata failed.
                                try {
                                    myRetriever.release();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // A zero duration blocks the trimmer and only shows a toast.
                                if (maxDuration == 0) {
                                    Toast.makeText(mcontext, "Video Can Not Be Edited", Toast.LENGTH_SHORT).show();
                                    return true;
                                }

                                Intent mIntent = new Intent(mcontext, TrimmerActivity.class);
                                // The trimmer receives the raw stored path and the duration in
                                // milliseconds under these two keys.
                                mIntent.putExtra("path", videoPath);
                                mIntent.putExtra("maxduration", maxDuration);
                                mcontext.startActivity(mIntent);

                                return true;


                            case R.id.more_play:

                                myViewHolder.imageView_play.performClick();
                                return true;


                            case R.id.more_rename:

                                myViewHolder.imageView_rename.performClick();
                                return true;


                            case R.id.more_share:
                                myViewHolder.imageView_share.performClick();
                                return true;

                            // Returning false for unknown items lets the menu framework handle
                            // them.
                            default:
                                return false;

                        }

                    }



                });

                popupMenu.show();
            }
        });
    }

    /**
     * Returns a file URI for a JPEG copy of the bitmap, or null when any step throws, for example
     * when no thumbnail could be made and the bitmap is null.
     */
    private Uri bitmapToUriConverter(Bitmap mBitmap) {
        Uri uri = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = calculateInSampleSize(options, 100, 100);
            options.inJustDecodeBounds = false;
            // Scales to exactly 200 by 200 with filtering, ignoring the source aspect ratio.
            Bitmap mbitmap = Bitmap.createScaledBitmap(mBitmap, 200, 200, true);
            Random rando = new Random();
            // Each call creates a new file under a random int name in the app's files directory,
            // readable by this app only. The same number would overwrite an earlier thumbnail.
            File file = new File(mcontext.getFilesDir(), "Image" + rando.nextInt() + ".jpeg");
            // openFileOutput writes into the same files directory that the File was built against,
            // so the name alone is enough and Uri.fromFile(file) points at the written data.
            FileOutputStream fout = mcontext.openFileOutput(file.getName(),
                    Context.MODE_PRIVATE);
            // JPEG at quality 100, the highest quality setting.
            mbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
            fout.close();
            uri = Uri.fromFile(file);
            return uri;
        } catch (Exception e) {
            Log.e("Your Error Message", e.getMessage());
        }
        return uri;
    }

    /**
     * Finds a power-of-two sample size from the outHeight and outWidth in the options. Example: an
     * 800 by 600 source and a 100 by 100 target give halves of 400 and 300; 400 and 300 pass at 1,
     * 200 and 150 pass at 2, and 100 and 75 fail at 4, so 4 is returned. When neither side exceeds
     * the target, the result is 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
// Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
// Calculate the largest inSampleSize value that is a power of 2 and
// keeps both
// height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    @Override
    public int getItemViewType(int position) {

        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {

        return lstVideoModel.size();
    }

    /**
     * Looks up the row's views once per holder so that binding only sets values and listeners.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_name;
        private TextView tv_length;
        private TextView tv_lengthOnly;
        private ImageView image_icon;
        private ImageView imageView_play;
        private ImageView imageView_share;
        private ImageView imageView_rename;
        private ImageView imageView_del;
        private SeekBar seekBar;
        private ImageView imageView_showHideMusic;
        private ImageView imageView_more;
        private RelativeLayout musicRelativeLayout;
        private RelativeLayout relativeLayout;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            image_icon = itemView.findViewById(R.id.image_icon);
            // The video name goes into the view with id audio_name and the date into audio_length.
            tv_name = itemView.findViewById(R.id.audio_name);
            tv_length = itemView.findViewById(R.id.audio_length);
            imageView_play = itemView.findViewById(R.id.imgview_play);
            imageView_rename = itemView.findViewById(R.id.imgview_rename);
            imageView_share = itemView.findViewById(R.id.imgview_share);
            imageView_del = itemView.findViewById(R.id.imgview_delete);
            seekBar=itemView.findViewById(R.id.seekbar_recordings);
            imageView_more = itemView.findViewById(R.id.iv_more);

            // Uses the static controller, so an adapter must be constructed before any holder is
            // created.
            tv_name.setTypeface(controller.faceContent);
            tv_length.setTypeface(controller.faceContent);

        }
    }
}
