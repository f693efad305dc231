package app.convert.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.converter.FcConverterActivity;
import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.fc_common.converter.ConverterOnboardingFragment;
import com.fenlerel.fc_common.converter.ConverterService;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.files.home.MelveTorFragment;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;
import com.fenlerel.libfilemng.fragment.StorageTestSupport;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.base.DirFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import app.backup.FileBrowserActivity;
import app.cloud.listing.CloudUris;
import app.connect.api.StreamingFilesIO;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.io.UploadEntry;
import files.FileService;
import app.billing.credit.ConversionCredits;
import app.billing.purchase.FreeLicenseRule;
import app.billing.purchase.LicenseManager;
import app.iap.web.PurchaseHelper;
import app.tags.TagManager;
import app.connect.api.ConnectServerRule;
import app.core2.BaseApplication;
import app.ribbon.viewoptions.EntryViewHolder;
import prefs.sync.PrefsUtil;
import app.melvetor.home.DriveTileTest;
import app.music.controls.SongMenuTest;

/**
 * The converter screen (job 1), opened on a png as OpenResultTask opens it: it lists the targets
 * the conversion server's replacement offers, and for a premium user picking jpg and Convert
 * starts ConverterService on the file with that target and the file's folder. A free user with no
 * conversion credits left gets the button that buys conversions instead (job 7); when the app offers
 * premium for conversions instead, the button opens the premium screen. A free user reaches it from
 * the home screen's "Convert files" tile: the onboarding's OK opens the file picker, and the picked
 * png opens the converter on it. Started for a result from the browser that shows the png's folder, the
 * converter's result brings the folder back with the converted file's row in view and marked (and backed out
 * of, leaves the folder as it was).
 */
@RunWith(RobolectricTestRunner.class)
public class ConverterActivityTest extends SignedInConverterTest {
    @Rule
    public final FreeLicenseRule license = new FreeLicenseRule();

    /** A png in a fresh folder on the mounted primary volume, with storage access granted. */
    private static File freshPng(String folder) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        StorageTestSupport.mountPrimaryVolume();
        ConnectServerRule.online(app);
        File dir = StorageTestSupport.freshFile(folder);
        dir.mkdirs();
        File png = new File(dir, "scan.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        return png;
    }

    /** Opens the converter on the file, as OpenResultTask does. */
    private static ActivityController<FcConverterActivity> open(File file) {
        return open(Uri.fromFile(file), file.getName());
    }

    private static ActivityController<FcConverterActivity> open(Uri file, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FcConverterActivity.class);
        intent.putExtra(FileBrowserActivity.convertedFileUriKey, file.toString());
        intent.putExtra("converted_file_name", name);
        return Robolectric.buildActivity(FcConverterActivity.class, intent).setup();
    }

    /** Opens the converter on the png, waits for the targets and picks jpg. */
    private static ActivityController<FcConverterActivity> openWithJpgPicked(File png) throws Exception {
        return jpgPicked(open(png));
    }

    private static ActivityController<FcConverterActivity> jpgPicked(ActivityController<FcConverterActivity> controller) throws Exception {
        ConverterActivity activity = controller.get();
        for (int i = 0; i < 200 && activity.adapter.getItemCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int jpg = activity.adapter.items.indexOf("jpg");
        assertTrue(activity.adapter.items.toString(), jpg >= 0);

        RecyclerView formats = activity.findViewById(R.id.format_chooser);
        formats.measure(0, 0);
        formats.layout(0, 0, 1000, 4000);
        RecyclerView.ViewHolder holder = formats.findViewHolderForAdapterPosition(jpg);
        assertNotNull(holder);
        holder.itemView.performClick();
        assertEquals("jpg", activity.adapter.getSelectedItem());
        return controller;
    }

    /** Clicks the convert button; the service the click started, or null. */
    private static Intent clickConvert(ConverterActivity activity) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) ; // the services the app's start ran
        activity.findViewById(R.id.button_convert).performClick();
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            started = shadowOf(app).getNextStartedService();
        }
        return started;
    }

    /** The named tile of the home screen, laid out (null if none). */
    public static View tile(MelveTorFragment homeScreen, String title) {
        RecyclerView tiles = homeScreen.recyclerView;
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        tiles.layout(0, 0, 1080, tiles.getMeasuredHeight());
        for (int i = 0; i < tiles.getChildCount(); i++)
            if (DriveTileTest.shows(tiles.getChildAt(i), title))
                return tiles.getChildAt(i);
        return null;
    }

    /**
     * From the launcher, the home screen's Convert files tile tapped, on first use its onboarding (its animation drawn)
     * confirmed, and the picker's rows of the path tapped: the intent that the home screen sent to open the converter.
     */
    private static Intent pickedFromTheConvertTile(boolean firstUse, String... path) throws Exception {
        NorveTroBrowserWithDrawer home = ConnectServerRule.launch();
        MelveTorFragment homeScreen = (MelveTorFragment) home.getCurrentFragment();
        ConnectServerRule.await(() -> tile(homeScreen, home.getString(R.string.fc_convert_file_title)) != null);
        Thread.sleep(500); // the home's reload after the start delivered: one within the tap's 300 ms rebinds the tapped cell
        shadowOf(Looper.getMainLooper()).idle();
        tile(homeScreen, home.getString(R.string.fc_convert_file_title)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the tiles take a tap after 300 ms

        Fragment opened = homeScreen.getChildFragmentManager().getFragments().get(0);
        if (firstUse) {
            ConverterOnboardingFragment onboarding = (ConverterOnboardingFragment) opened;
            SongMenuTest.drawnAtItsCentre(onboarding.getDialog().findViewById(R.id.image));
            onboarding.getDialog().findViewById(R.id.ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            opened = onboarding.getChildFragmentManager().getFragments().get(0);
        }
        DirectoryChooserFragment chooser = (DirectoryChooserFragment) opened;
        Supplier<Fragment> shown = () -> chooser.currentFragment;
        for (String row : path)
            FileListTapTest.tap(shown, row);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void freeUserOpensTheConverterFromTheHomeTile() throws Exception {
        File png = freshPng("from_home");
        Intent converter = pickedFromTheConvertTile(true, "Internal storage", png.getParentFile().getName(), png.getName());
        assertEquals(FcConverterActivity.class.getName(), converter.getComponent().getClassName());
        assertEquals(Uri.fromFile(png).toString(), converter.getStringExtra(FileBrowserActivity.convertedFileUriKey));
        assertFalse(LicenseManager.getInstance().isPremium());
    }

    @Test
    public void pickingJpgAndConvertStartsTheService() throws Exception {
        FreeLicenseRule.grantYearlyPremium();
        File png = freshPng("screen_pics");
        File dir = png.getParentFile();

        ActivityController<FcConverterActivity> controller = openWithJpgPicked(png);
        Intent started = clickConvert(controller.get());
        assertNotNull(started);
        assertEquals(ConverterService.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.fromFile(png).toString(), started.getStringExtra(FileBrowserActivity.convertedFileUriKey));
        assertEquals("jpg", started.getStringExtra("converted_file_target"));
        assertEquals(Uri.fromFile(dir), started.getParcelableExtra("parentDir"));
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutCreditsConvertBuysConversionsInstead() throws Exception {
        // a free user whose free credits were given once already and are used up
        BaseApplication.get().getSharedPreferences("filebrowser_settings", 0).edit()
                .putBoolean("FREE_CREDITS_GIVEN_ONCE", true).commit();
        ConversionCredits.credits = -1;
        File png = freshPng("no_credits");
        new File(Environment.getExternalStorageDirectory(), ConversionCredits.creditFileName).delete();

        ActivityController<FcConverterActivity> controller = openWithJpgPicked(png);
        FcConverterActivity activity = controller.get();
        for (int i = 0; i < 200 && ConversionCredits.credits < 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, ConversionCredits.credits);
        assertNotEquals(ConverterActivity.BtnMode.CONVERT, activity.convertButton.getTag(R.id.button_convert));

        assertNull(clickConvert(activity));
        // the credits purchase asks the store, which here cannot be reached
        assertEquals(activity.getString(R.string.cannot_access_account), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void upgradeButtonOpensThePremiumScreen() throws Exception {
        TagManager.putBoolean("buyPremiumForConversionsFromPro", true);
        BaseApplication.get().getSharedPreferences("filebrowser_settings", 0).edit()
                .putBoolean("FREE_CREDITS_GIVEN_ONCE", true).commit();
        ConversionCredits.credits = -1;
        File png = freshPng("upgrade");
        new File(Environment.getExternalStorageDirectory(), ConversionCredits.creditFileName).delete();

        ActivityController<FcConverterActivity> controller = open(png);
        FcConverterActivity activity = controller.get();
        for (int i = 0; i < 200 && activity.convertButton.getTag(R.id.button_convert) != ConverterActivity.BtnMode.GO_PERSONAL; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ConverterActivity.BtnMode.GO_PERSONAL, activity.convertButton.getTag(R.id.button_convert));

        activity.convertButton.performClick();
        Intent premium = shadowOf(activity).getNextStartedActivity();
        assertNotNull(premium);
        assertEquals(PurchaseHelper.monthYearBottomSheetComponent, premium.getComponent());
        assertEquals("convert_files_screen_upgrade_internal", premium.getStringExtra("PurchasedFrom"));
        assertFalse(LicenseManager.getInstance().isPremium());
        controller.pause().stop().destroy();
        TagManager.putBoolean("buyPremiumForConversionsFromPro", false);
    }

    /** The row of the named entry that the browser's listing shows marked (activated), or null. */
    private static EntryViewHolder markedRow(FileBrowserActivity browser, String name) {
        if (!(browser.getCurrentFragment() instanceof DirFragment))
            return null;
        RecyclerView list = ((DirFragment) browser.getCurrentFragment()).recyclerView;
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            EntryViewHolder row = (EntryViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (row.entry != null && name.equals(row.entry.getName()) && row.itemView.isActivated())
                return row;
        }
        return null;
    }

    /** Waits for the browser to show the folder with the named row marked; the row, checked to lie on the screen and drawn unlike an unmarked row. */
    public static EntryViewHolder markedRowInView(FileBrowserActivity browser, File folder, String name) throws Exception {
        for (int i = 0; i < 300 && markedRow(browser, name) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        EntryViewHolder row = markedRow(browser, name);
        assertNotNull(name + " not marked in " + browser.getCurrentFragment(), row);
        assertEquals(Uri.fromFile(folder), ((DirFragment) browser.getCurrentFragment()).getUri2());
        int[] at = new int[2];
        row.itemView.getLocationOnScreen(at);
        int screen = browser.getResources().getDisplayMetrics().heightPixels;
        assertTrue(row.itemView.getHeight() + " px at " + at[1] + " of " + screen, row.itemView.getHeight() > 0 && at[1] >= 0 && at[1] + row.itemView.getHeight() <= screen);
        ViewGroup list = (ViewGroup) row.itemView.getParent();
        View plain = list.getChildAt(list.getChildAt(0) == row.itemView ? 1 : 0);
        int marked = backgroundColour(row.itemView), others = backgroundColour(plain);
        // a see-through tint, so that the row's words stay readable
        assertTrue(String.format("marked #%08X, others #%08X", marked, others), !plain.isActivated() && marked != others && Color.alpha(marked) <= 0x80);
        return row;
    }

    /** The colour that a row's background draws in its present state (0 when it draws none). */
    private static int backgroundColour(View row) {
        Drawable drawn = row.getBackground() == null ? null : row.getBackground().getCurrent();
        return drawn instanceof ColorDrawable ? ((ColorDrawable) drawn).getColor() : 0;
    }

    /**
     * The png converted to jpg in the converter started for a result (request 5) from the browser that shows
     * its folder, the user gone from the converter before it ends: the result brings the browser back to the
     * folder, with the jpg's row (below 40 others) in view and marked.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theResultShowsItsRowMarkedInTheFolderShown() throws Exception {
        FreeLicenseRule.grantYearlyPremium();
        PrefsUtil.getPrefs(ConverterOnboardingFragment.class.getName()).edit().putBoolean("ZAMZAR_ONBOARDING_SHOWN_ONCE", true).commit();
        File png = freshPng("result_pics");
        for (int i = 1; i <= 40; i++)
            assertTrue(new File(png.getParentFile(), String.format("a%02d.txt", i)).createNewFile());
        FileBrowserActivity browser = (FileBrowserActivity) StorageTestSupport.openInLauncher(png.getParentFile()).getActivity();
        Fragment folder = ToolbarMenuTest.listed(browser);
        new OpenResultTask(false, new FileListEntry(png), browser, false).run(); // as ConverterActivity.convertFile starts it
        Intent request = shadowOf(browser).getNextStartedActivityForResult().intent;

        // left with Back by mistake first: the folder stays as it was, nothing marked
        ActivityController<FcConverterActivity> controller = open(png);
        controller.get().onBackPressed();
        shadowOf(browser).receiveResult(request, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(folder, browser.getCurrentFragment());
        assertNull(markedRow(browser, "scan.png"));

        new OpenResultTask(false, new FileListEntry(png), browser, false).run();
        request = shadowOf(browser).getNextStartedActivityForResult().intent;
        controller = openWithJpgPicked(png);
        Intent started = clickConvert(controller.get());
        controller.pause().stop(); // the user leaves the converter while it converts
        ServiceController<ConverterService> service = Robolectric.buildService(ConverterService.class, started).create();
        service.startCommand(0, 1);
        ConverterService.converterThread.join(30000);
        for (int i = 0; i < 200 && !controller.get().isFinishing(); i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(new File(png.getParentFile(), "scan.jpg").isFile());
        shadowOf(browser).receiveResult(request, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        markedRowInView(browser, png.getParentFile(), "scan.jpg");
    }

    /** A png in the Cloud drive's Photos converted to jpg: the drive holds photo.jpg, a picture, in Photos, and the notification announces it. */
    @Test
    public void aCloudDrivePngIsConvertedIntoItsFolder() throws Throwable {
        FreeLicenseRule.grantYearlyPremium();
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        FileService files = BaseApplication.getLoginService().getFileService();
        FileResult photos = files.mkdir(FileId.root(BaseApplication.getLoginService().getAccountId()), "Photos").get();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        FileResult photo = new StreamingFilesIO(files).scFileOnly(photos, "photo.png",
                new UploadEntry("image/png", new ByteArrayInputStream(png.toByteArray()), png.size()));

        ActivityController<FcConverterActivity> controller = jpgPicked(open(CloudUris.toUri(photo), "photo.png"));
        Intent started = clickConvert(controller.get());
        Robolectric.buildService(ConverterService.class, started).create().startCommand(0, 1);
        ConverterService.converterThread.join(30000);

        FileResult jpg = null;
        for (FileResult f : files.list(photos, null).get().getItems())
            if ("photo.jpg".equals(f.getName())) jpg = f;
        assertNotNull("no photo.jpg in Photos", jpg);
        try (InputStream in = files.openReadStream(jpg, DataType.file, null, null)) {
            assertNotNull(ImageIO.read(in));
        }
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull("the finished conversion is not announced", shadowOf(nm).getNotification(453695857));
    }

    /**
     * The Cloud drive full but for a byte, a png of its Photos picked as a user who has seen the converter's onboarding
     * does (the Convert tile › Cloud drive › Photos) and converted to jpg: the drive refuses the result, the converter
     * says the file could not be converted and offers Convert again, and Photos holds no photo.jpg.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void intoAFullCloudDriveNothingIsStoredAndTheFailureIsShown() throws Throwable {
        FreeLicenseRule.grantYearlyPremium();
        FileService files = BaseApplication.getLoginService().getFileService();
        FileResult photos = fullDriveWithPhotos();

        PrefsUtil.getPrefs(ConverterOnboardingFragment.class.getName()).edit().putBoolean("ZAMZAR_ONBOARDING_SHOWN_ONCE", true).commit();
        Intent picked = pickedFromTheConvertTile(false, RuntimeEnvironment.getApplication().getString(R.string.fenlerel_cloud_title), "Photos", "photo.png");
        ActivityController<FcConverterActivity> controller = jpgPicked(Robolectric.buildActivity(FcConverterActivity.class, picked).setup());
        FcConverterActivity converter = controller.get();
        Intent started = clickConvert(converter);
        Robolectric.buildService(ConverterService.class, started).create().startCommand(0, 1);
        ConverterService.converterThread.join(30000);
        String failed = converter.getString(R.string.fc_convert_files_error_convert);
        for (int i = 0; i < 200 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(ConverterActivity.BtnMode.CONVERT, converter.convertButton.getTag(R.id.button_convert));
        assertTrue(converter.convertButton.isShown());
        assertTrue(files.list(photos, null).get().getItems().stream().noneMatch(f -> "photo.jpg".equals(f.getName())));
        controller.pause().stop().destroy();
    }

    /** The signed-in user's drive, on line, with Photos holding photo.png, filled up to 1 byte short of full; gives Photos. */
    public static FileResult fullDriveWithPhotos() throws Exception {
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        FileService files = BaseApplication.getLoginService().getFileService();
        FileId root = FileId.root(BaseApplication.getLoginService().getAccountId());
        FileResult photos = files.mkdir(root, "Photos").get();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        StreamingFilesIO io = new StreamingFilesIO(files);
        io.scFileOnly(photos, "photo.png", new UploadEntry("image/png", new ByteArrayInputStream(png.toByteArray()), png.size()));
        // the drive filled: 1024 copies of a file 1 byte short of 5 MiB, and one of the bytes left but one
        FileResult filler = files.mkdir(root, "Filler").get();
        io.scFileOnly(filler, "part", new UploadEntry("application/octet-stream", new ByteArrayInputStream(new byte[(5 << 20) - 1]), (5 << 20) - 1));
        for (int i = 0; i < 10; i++)
            files.moveTo(files.copyNow(filler, root, Files.DeduplicateStrategy.duplicate).get(), filler, Files.DeduplicateStrategy.duplicate).get();
        int rest = 1024 - png.size() - 1;
        io.scFileOnly(root, "rest", new UploadEntry("application/octet-stream", new ByteArrayInputStream(new byte[rest]), rest));
        assertEquals(1, files.accountStorage().get().getMaximum() - files.accountStorage().get().getSize());
        return photos;
    }
}
