/*
 * Tests the add and edit screen for custom items and the item list, checking what ends up on disk:
 * the db2.csv line, the photo and the four sound files of each item. The helpers stand in for a
 * phone. choose installs a media player hook, a microphone, a camera app and a media provider
 * before opening Choose categories. open and back pass intents and results between screens by way
 * of ASKED, while record and photo write the files that the recorder and the camera would. files
 * compares the photos and sounds folders against a snapshot taken at start, so only files the
 * tests add are counted.
 */
package com.zennedex.namingtherappy;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennedex.namingtherappy.screens.customcategoryitem.AddItemActivity;
import com.zennedex.namingtherappy.utils.Util;
import com.zennedex.namingtherappy.utils.Word;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Custom items. Its helpers also serve CustomCategoryTest. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CustomItemTest.TextToast.class)
public class CustomItemTest {
    /**
     * newCategory and addItem tap the last row of this list as its add row.
     */
    static final int LIST = R.id.choose_custom_category_listview;
    static final int QUESTIONS = R.id.questions_list_view;
    /**
     * The file id of an item named Dog in the default Custom Category; the item's photo and sound
     * names are built from it.
     */
    static final String DOG = "RG9n_!_Q3VzdG9tIENhdGVnb3J5";
    /**
     * Maps each screen to the intent that started it, so back can deliver that screen's result. A
     * recreated screen must be added again.
     */
    static final Map<Activity, Intent> ASKED = new HashMap<>();
    /**
     * Data sources handed to the media player, in order. Tests clear it just before the tap they
     * check.
     */
    static final List<DataSource> PLAYED = new ArrayList<>();
    /**
     * Photo and sound files present when the app started; files leaves these out.
     */
    static Set<String> sMedia;

    @Test
    public void addItemSavesItsLinePhotoAndSoundsAndLiteAllowsOne() throws IOException {
        Activity list = newCategory(categories(choose()));
        assertEquals("Custom Category", ((TextView) list.findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("Add new item"), labels(list));
        tapRow(list, LIST, 0);
        Activity add = open(list);
        // fill already ticks questions 0 to 3, so rows 4 and 5 make six and row 6 is refused with
        // the maximum toast.
        fill(add, "Dog");
        for (int i = 4; i < 7; i++) {
            tapRow(add, QUESTIONS, i);
        }
        assertEquals(add.getString(R.string.you_allowed_maximum), ShadowToast.getTextOfLatestToast());
        // Sets the syllable count to 3, which the csv line and getNumSyllables show below.
        add.findViewById(R.id.third_button).performClick();
        // record the word again: while recording, everything but its stop button is blocked
        View record = add.findViewById(R.id.record_sound);
        add.findViewById(R.id.delete_sound).performClick();
        record.performClick();
        for (int id : new int[]{R.id.record_play_definition, R.id.play_first_sound, R.id.play_phrase_completion,
                R.id.done, R.id.cancel, R.id.take_photo, R.id.choose_photo}) {
            assertFalse(add.findViewById(id).isEnabled());
        }
        assertTrue(record.isEnabled());
        // The record button's tag holds the path the recorder writes to, and the test writes that
        // file in the recorder's place.
        write(new File((String) record.getTag()), "word again");
        record.performClick();
        assertTrue(add.findViewById(R.id.play_first_sound).isEnabled());
        PLAYED.clear();
        add.findViewById(R.id.play_sound).performClick();
        assertEquals(Arrays.asList(DataSource.toDataSource((String) record.getTag())), PLAYED);
        // A null alert means done passed every check and the screen finished.
        assertNull(done(add));
        back(add, list);

        String folder = Util.getAppFolder(add);
        // Fields in order: file id, empty, category, empty, photo name, syllable count, six y/n
        // fields, then the six chosen questions.
        String line = DOG + ",," + "Q3VzdG9tIENhdGVnb3J5,," + DOG + ".jpg,3,y,y,y,y,n,y,Texture,Smell,Taste,Colour,VerbTool,Function2\n";
        assertEquals(line, read(new File(folder, "db2.csv")));
        Word word = Util.parseCSVFile2(add).get(DOG);
        assertEquals(Arrays.asList("RG9n", "Q3VzdG9tIENhdGVnb3J5", DOG + ".jpg", "Texture", "Function2"),
                Arrays.asList(word.getRealName(), word.getCategory(), word.getImage(), word.getQ1(), word.getQ6()));
        assertEquals(3, word.getNumSyllables());
        assertTrue(word.getPractice() && word.isCustom());
        assertEquals("photo", read(new File(folder, "photos/" + DOG + ".jpg")));
        // The word recording is stored as .m4a, the definition as _2, the phrase completion as _1
        // and the first sound as _3.
        assertEquals("word again|definition|phrase|first", read(new File(folder, "sounds/" + DOG + ".m4a")) + "|"
                + read(new File(folder, "sounds/" + DOG + "_2.m4a")) + "|" + read(new File(folder, "sounds/" + DOG + "_1.m4a"))
                + "|" + read(new File(folder, "sounds/" + DOG + "_3.m4a")));
        assertEquals(added(DOG), files(add));

        assertEquals(Arrays.asList("Dog", "Add new item"), labels(list));
        // Row 1 is the add row again. Lite refuses a second item with an alert and starts nothing.
        tapRow(list, LIST, 1);
        assertEquals(list.getString(R.string.disabled_text_items), alert());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void doneShowsEachFailedCheckInTurnAndKeepsThePhotoAndRecordingsAcrossRotation() throws IOException {
        Activity list = newCategory(categories(choose()));
        tapRow(list, LIST, 0);
        // Built through a controller so the screen can be recreated later in the test.
        ActivityController<AddItemActivity> screen = Robolectric.buildActivity(AddItemActivity.class, Phone.nextIntent(list)).setup();
        Activity add = screen.get();
        String letter = add.getString(R.string.item_name_must_contain_one_letter);
        // Each done shows only the first failed check, in this order: a name with a letter, at
        // most 20 characters, four to six questions, a photo, then the missing recordings.
        assertEquals(letter, done(add));
        name(add, " 12 ");
        assertEquals(letter, done(add));
        // 21 characters, one over the limit.
        name(add, "Abcdefghijklmnopqrstu");
        assertEquals("Item name cannot be longer than 20 characters.", done(add));
        name(add, "Dog");
        for (int i = 0; i < 3; i++) {
            tapRow(add, QUESTIONS, i);
        }
        assertEquals(add.getString(R.string.select_4_6_questions), done(add));
        tapRow(add, QUESTIONS, 3);
        assertEquals(add.getString(R.string.select_photo), done(add));

        add.findViewById(R.id.take_photo).performClick();
        Intent camera = Phone.nextIntent(add);
        // The output file exists before the camera returns, and a cancel deletes it.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(shot.exists());
        shadowOf(add).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertFalse(shot.exists());
        assertEquals(add.getString(R.string.select_photo), done(add));

        // the gallery: a picture with its media entry; the picker returns its document
        ContentValues entry = new ContentValues();
        entry.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.jpg");
        // The fake provider fills the DATA column with a file path, and the picture content is
        // then written to that file.
        Uri image = add.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, entry);
        Cursor media = add.getContentResolver().query(image, null, null, null, null);
        media.moveToFirst();
        File picked = new File(media.getString(media.getColumnIndex(MediaStore.Images.Media.DATA)));
        write(picked, "gallery");
        // a document of another provider (its id has no "image:" prefix) names no media-store image
        add.findViewById(R.id.choose_photo).performClick();
        // This document id has no image: prefix, so no photo is set and done still asks for one.
        shadowOf(add).receiveResult(Phone.nextIntent(add), Activity.RESULT_OK, new Intent().setData(Uri.parse(
                "content://com.android.providers.downloads.documents/document/" + image.getLastPathSegment())));
        assertEquals(add.getString(R.string.select_photo), done(add));
        add.findViewById(R.id.choose_photo).performClick();
        Intent pick = Phone.nextIntent(add);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // %3A is the URL-encoded colon of image:id. The read and persistable grants are set as a
        // picker would set them.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A" + image.getLastPathSegment()))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        // Sets the syllable count to 2, which the csv line below shows.
        add.findViewById(R.id.second_button).performClick();
        // the camera cancelled goes back to the picked photo; a recording made before the phone turns stays
        add.findViewById(R.id.take_photo).performClick();
        // A cancelled camera must not drop the photo picked from the gallery.
        shadowOf(add).receiveResult(Phone.nextIntent(add), Activity.RESULT_CANCELED, null);
        record(add, R.id.record_sound, "word");

        // The new instance still has the photo and the word recording, so done moves on to the
        // definition.
        add = screen.recreate().get();
        assertEquals(add.getString(R.string.record_definition), done(add));
        record(add, R.id.record_play_definition, "definition");
        assertEquals(add.getString(R.string.record_first_sound), done(add));
        record(add, R.id.record_play_first_sound, "first");
        assertEquals(add.getString(R.string.record_phrase_completion), done(add));
        record(add, R.id.record_play_phrase_completion, "phrase");
        // Deleting the word recording brings back its check.
        add.findViewById(R.id.delete_sound).performClick();
        assertEquals(add.getString(R.string.record_sound), done(add));
        record(add, R.id.record_sound, "word");
        assertNull(done(add));
        assertTrue(add.isFinishing());

        String folder = Util.getAppFolder(add);
        assertTrue(read(new File(folder, "db2.csv")).startsWith(DOG + ",," + "Q3VzdG9tIENhdGVnb3J5,," + DOG + ".jpg,2,"));
        assertEquals("gallery", read(new File(folder, "photos/" + DOG + ".jpg")));
        // The gallery picture is copied into photos, not moved, so the original file still exists.
        assertTrue(picked.exists());
        assertEquals(added(DOG), files(add));
    }

    @Test
    public void editKeepsOrChangesTheNameAndItsFilesFollow() throws IOException {
        Activity list = newCategory(categories(choose()));
        addItem(list, "Dog");
        String folder = Util.getAppFolder(list);
        String line = read(new File(folder, "db2.csv"));
        tapRow(list, LIST, 0);
        Activity edit = open(list);
        assertEquals("Dog", ((TextView) edit.findViewById(R.id.name_edit_text)).getText().toString());
        // When an existing item is edited, the definition's record button starts hidden;
        // delete_definition is tapped before recording again below.
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.record_play_definition).getVisibility());
        PLAYED.clear();
        edit.findViewById(R.id.play_definition).performClick();
        assertEquals(Arrays.asList(DataSource.toDataSource(folder + "/sounds/" + DOG + "_2.m4a")), PLAYED);
        // Done with no changes leaves the line and the files exactly as they were.
        assertNull(done(edit));
        back(edit, list);
        assertEquals(line, read(new File(folder, "db2.csv")));
        assertEquals(added(DOG), files(list));

        tapRow(list, LIST, 0);
        Intent asked = Phone.nextIntent(list);
        // A controller lets the screen be recreated before done.
        ActivityController<AddItemActivity> screen = Robolectric.buildActivity(AddItemActivity.class, asked).setup();
        edit = screen.get();
        name(edit, "Puppy");
        edit.findViewById(R.id.delete_definition).performClick();
        record(edit, R.id.record_play_definition, "new definition");
        photo(edit, "new photo");
        // the phone turns before done: the new recording and photo stay
        edit = screen.recreate().get();
        // recreate returns a new instance, so it is mapped to the same request for back.
        ASKED.put(edit, asked);
        assertNull(done(edit));
        back(edit, list);
        String puppy = "UHVwcHk=_!_Q3VzdG9tIENhdGVnb3J5";
        // The rename changes the file id throughout the line, and the old files are gone, leaving
        // only the Puppy set.
        assertEquals(line.replace(DOG, puppy), read(new File(folder, "db2.csv")));
        assertEquals(added(puppy), files(list));
        assertEquals("new definition|word|new photo", read(new File(folder, "sounds/" + puppy + "_2.m4a")) + "|"
                + read(new File(folder, "sounds/" + puppy + ".m4a")) + "|" + read(new File(folder, "photos/" + puppy + ".jpg")));
        assertEquals(Arrays.asList("Puppy", "Add new item"), labels(list));
    }

    @Test
    public void deleteOneAndDeleteAllLeaveNoLinesOrFiles() throws IOException {
        Activity list = newCategory(categories(choose()));
        addItem(list, "Dog");
        row(list, 0).findViewById(R.id.custom_category_delete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Add new item"), labels(list));
        // Deleting the only item leaves db2.csv empty; the file still exists, since read would
        // fail otherwise.
        assertEquals("", read(new File(Util.getAppFolder(list), "db2.csv")));
        assertEquals(added(), files(list));

        addItem(list, "Cat");
        assertEquals(Arrays.asList("Cat", "Add new item"), labels(list));
        list.findViewById(R.id.deleteAllButton).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Add new item"), labels(list));
        assertEquals("", read(new File(Util.getAppFolder(list), "db2.csv")));
        assertEquals(added(), files(list));
    }

    /** Opens Choose categories for practice on a phone with a microphone and a camera app. */
    static Activity choose() {
        PLAYED.clear();
        // Each data source a player is given is recorded and reported with 500 as its duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            PLAYED.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        Activity home = Phone.startApp();
        // Emptied first because files subtracts sMedia; a set left over from an earlier test would
        // hide files from the snapshot.
        sMedia = new TreeSet<>();
        sMedia = files(home);
        PackageManager pm = home.getPackageManager();
        // A microphone and an app that answers the image-capture intent are what the record and
        // camera buttons need in order to work.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Registered under the media store authority so that content resolver calls reach
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        home.findViewById(R.id.namingPracticeBtn).performClick();
        return Phone.follow(home);
    }

    static Activity categories(Activity choose) {
        choose.findViewById(R.id.addCustom).performClick();
        return open(choose);
    }

    static Activity newCategory(Activity categories) {
        // The add row is the last row.
        tapRow(categories, LIST, count(categories) - 1);
        return open(categories);
    }

    static void addItem(Activity list, String name) throws IOException {
        tapRow(list, LIST, count(list) - 1);
        Activity add = open(list);
        fill(add, name);
        assertNull(done(add));
        back(add, list);
    }

    /** Name, the four recordings, four questions and a photo from the camera app. */
    static void fill(Activity add, String name) throws IOException {
        name(add, name);
        record(add, R.id.record_sound, "word");
        record(add, R.id.record_play_definition, "definition");
        record(add, R.id.record_play_phrase_completion, "phrase");
        record(add, R.id.record_play_first_sound, "first");
        for (int i = 0; i < 4; i++) {
            tapRow(add, QUESTIONS, i);
        }
        photo(add, "photo");
    }

    /** Taps take photo; the camera app writes the picture where the app asked. */
    static void photo(Activity add, String picture) throws IOException {
        add.findViewById(R.id.take_photo).performClick();
        Intent camera = Phone.nextIntent(add);
        // EXTRA_OUTPUT names the file the app expects, so the picture is written there before the
        // result arrives.
        write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), picture);
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
    }

    static void name(Activity add, String name) {
        ((EditText) add.findViewById(R.id.name_edit_text)).setText(name);
    }

    /** Taps record, writes what the recorder would to the file the app gave it, taps stop. */
    static void record(Activity a, int id, String sound) throws IOException {
        View button = a.findViewById(id);
        button.performClick();
        // The tag is read after the first click, once recording has started and the path is set.
        write(new File((String) button.getTag()), sound);
        button.performClick();
    }

    static String done(Activity add) {
        add.findViewById(R.id.done).performClick();
        return alert();
    }

    /** The message of the alert just shown (then dismissed), or null. */
    static String alert() {
        // Idles first so a dialog posted by the click is showing. It is then dismissed so the next
        // call does not read it again.
        Phone.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog may be an earlier one that is already dismissed; that counts as no
        // alert.
        if (d == null || !d.isShowing()) {
            return null;
        }
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.dismiss();
        return message;
    }

    /**
     * Casts to the support AlertDialog that the confirm prompts use; a dialog of another type
     * would fail the cast.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Phone.idle();
    }

    static Activity open(Activity from) {
        Intent asked = Phone.nextIntent(from);
        Activity to = Phone.start(asked);
        // Keyed by activity instance, so a recreated screen needs its own entry.
        ASKED.put(to, asked);
        return to;
    }

    /** The screen finished; the phone hands its result to the screen that asked for it. */
    static void back(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        // The result is delivered under the original request intent, so the receiving screen
        // matches it to the request it made.
        shadowOf(to).receiveResult(ASKED.get(from), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    static int count(Activity a) {
        return ((ListView) a.findViewById(LIST)).getAdapter().getCount();
    }

    static View row(Activity a, int position) {
        ListView list = (ListView) a.findViewById(LIST);
        // A null convertView makes the adapter build a fresh row, whether or not the row is on
        // screen.
        return list.getAdapter().getView(position, null, list);
    }

    static void tapRow(Activity a, int listId, int position) {
        ListView list = (ListView) a.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static List<String> labels(Activity a) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < count(a); i++) {
            labels.addAll(Phone.labels(row(a, i)));
        }
        return labels;
    }

    /** The files in photos and sounds that were not there when the app started. */
    static Set<String> files(Context c) {
        // Both folders must exist, since list is read without a null check. The snapshot in sMedia
        // is then removed.
        Set<String> names = new TreeSet<>();
        for (String dir : new String[]{"photos", "sounds"}) {
            for (String name : new File(Util.getAppFolder(c), dir).list()) {
                names.add(dir + "/" + name);
            }
        }
        names.removeAll(sMedia);
        return names;
    }

    /** The photo and four sounds of each item. */
    static Set<String> added(String... items) {
        // With no arguments this gives an empty set, meaning no item files remain.
        Set<String> names = new TreeSet<>();
        for (String item : items) {
            names.addAll(Arrays.asList("photos/" + item + ".jpg", "sounds/" + item + ".m4a", "sounds/" + item + "_1.m4a",
                    "sounds/" + item + "_2.m4a", "sounds/" + item + "_3.m4a"));
        }
        return names;
    }

    static void write(File f, String content) throws IOException {
        // Creates missing folders first, as for a sounds file the app has not written yet.
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(content.getBytes());
        out.close();
    }

    static String read(File f) throws IOException {
        // Decoded with the platform default charset, which write also uses to encode.
        return new String(Files.readAllBytes(f.toPath()));
    }

    /**
     * The phone's media provider: Robolectric's fake, plus the scan Android runs on a camera's
     * file output for an app that targets an SDK before 30; the scanned file keeps its address.
     */
    public static class MediaProvider extends ContentProvider {
        private final FakeMediaProvider mMedia = new FakeMediaProvider();

        @Override
        public boolean onCreate() {
            // Gives the fake provider this provider's context; no provider info is passed.
            mMedia.attachInfo(getContext(), null);
            return true;
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The remaining operations go straight to the fake provider.
            return mMedia.query(uri, projection, selection, args, order);
        }

        @Override
        public String getType(Uri uri) {
            return mMedia.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return mMedia.insert(uri, values);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return mMedia.delete(uri, selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return mMedia.update(uri, values, selection, args);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return mMedia.openFile(uri, mode);
        }
    }

    /** A phone's text toast for an app that targets an SDK before 30 has a view of its own. */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        @Implementation
        @Override
        protected View getView() {
            // The view is made once and kept, so later calls return the same TextView.
            if (super.getView() == null) {
                setView(new TextView(RuntimeEnvironment.getApplication()));
            }
            return super.getView();
        }
    }
}
