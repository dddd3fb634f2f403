/*
 * Runs a screen that lists landscape categories as vertical rows, each row being a horizontal list
 * (or a two-row grid) of landscape thumbnails, with special rows for creating a landscape, a
 * random pick, banners and fillers. createView builds the views, loaders and adapters and wires
 * every LandscapeOrganizerViewModel callback. After that the view model drives the screen: its
 * state events become adapter notifications, scrolls, dialogs, toolbar menus, permission requests
 * and activity launches, and user input goes back to it as method calls. Each row's inner list is
 * stored in categoryLists under its category id, so item, thumbnail and scroll events can find the
 * right list. Activity results go to resultHandler first and are then wrapped as ActivityResult
 * for the view model. The view model must exist, with its listeners attached in createView, before
 * onViewCreated calls start with the launch and saved state.
 */
package yo.host.ui.landscape;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.BannerAdController;

import androidutil.ArgumentsReader;
import androidutil.BundleConverter;
import androidutil.DisplayUtil;
import xd.DrawableUtils;
import androidutil.PermissionUtil;
import androidutil.SystemIntents;
import androidutil.ToastUtil;
import androidutil.WindowUtil;

import config.BuildFlags;
import logging.Logger;

import capture.CaptureIntents;

import checks.Assert;
import checks.ScreenInfo;

import cleanup.RemovedItemHandler;

import commonres.AnimIds;
import commonres.ColorIds;
import commonres.DimenIds;
import commonres.DrawableIds;

import commonui.MenuDialogs;
import dj.OverflowMenuAdapter;
import commonui.ShareTask;
import commonui.ShareTasks;

import core.AppLog;
import core.DeviceInfo;

import data.DataMap;

import device.DeviceProfile;

import dialogs.CreateLandscapeDialog;
import dialogs.LandscapeDialogBuilder;
import dialogs.OptionsDialog;

import diff.CategoryDiffCallback;

import editor.EditorIntents;

import sky.eraser.SkyEraserResult;

import errorreport.ErrorReporter;

import holders.CategoryHolder;
import holders.CategoryListHolder;
import holders.FillerHolder;
import holders.ItemHolder;
import holders.NavigationClickListener;
import holders.PromoItemHolder;
import holders.ToolbarController;
import holders.ToolbarListener;

import app.menu.ActivityResultController;
import app.menu.BaseFragment;
import app.menu.MenuItem2;
import hostui.PhotoController;
import hostui.PhotoRequest;

import i18n.Strings;

import imaging.ThumbnailFilter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import launch.LaunchParams;

import links.LinkOpener;

import lists.ListUtil;

import kotlin.Unit;

import organizer.CategoryState;
import organizer.CategoryViewItem;
import organizer.CreateLandscapeEvent;
import organizer.CreateSectionState;
import organizer.CurrentSectionState;
import organizer.ItemScrollState;
import organizer.ItemState;
import organizer.LandscapeDialogState;
import organizer.LandscapeOrganizerViewModel;
import organizer.LandscapeViewItem;
import organizer.SectionMenu;
import organizer.SectionMenuItem;

import organizerres.LayoutIds;
import organizerres.ViewIds;

import organizertools.LoadingFooterAdapter;
import organizertools.ShareController;

import organizerui.BannerViewHolder;
import organizerui.CategoryActionsListener;
import organizerui.CreateLandscapeListener;
import organizerui.CreateLandscapeViewHolder;
import organizerui.ItemListener;
import organizerui.ItemViewHolder;
import organizerui.RandomItemListener;
import organizerui.RandomViewHolder;

import permissions.Permission;
import permissions.PermissionCallback;

import permissionui.PermissionController;

import photo.PhotoFiles;
import photo.PhotoIntents;

import policy.RewardPolicy;

import resultdata.ResultExtras;

import results.ResultCodes;

import rewards.RewardController;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.Size;

import showcase.Showcases;

import thumbnails.IconThumbnailLoader;
import thumbnails.PreviewThumbnailLoader;
import thumbnails.ThumbnailLoader;

import uistate.ActivityResult;
import uistate.DialogOption;
import uistate.DialogState;
import uistate.ItemLoadingState;
import uistate.LandscapeAction;
import uistate.LoadingItemState;
import uistate.LoadingState;
import uistate.PermissionRequest;
import uistate.ToastMessage;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import ui.ViewUtils;

import yo.app.R;
import yo.host.ui.landscape.card.LandscapeCardActivity;
import yo.host.ui.landscape.card.LandscapeCardDialogActivity;
import yo.host.ui.landscape.view.CategoryActionsView;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.ad.RewardedVideoWithFallbackViewModel;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeInfoCollection;
import yo.lib.mp.model.landscape.saf.LandscapeSafRepository;
import yo.lib.mp.model.landscape.ui.LandscapeSurpriseMenuItem;
import yo.lib.mp.model.landscape.ui.LandscapeSurpriseMenuUi;
import yo.ui.view.ProgressView;

public class LandscapeOrganizerFragment extends BaseFragment {

	static {
		// Runs once when the class is initialized, so AppCompat can load vector drawables from
		// resources before any instance inflates its layout.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	/**
	 * Registers request codes 123 and 124 in createView and is disposed and nulled in onDispose.
	 * After that, onRequestPermissionsResult ignores results.
	 */
	private PermissionController permissionManager;

	private View rootView;

	private LandscapeOrganizerViewModel viewModel;
	/**
	 * Dispatched with a null payload just before each view model action is handled, so outside
	 * listeners see every launch request.
	 */
	public Signal actionEvent = new Signal();

	/**
	 * Dispatched with a null payload at the start of every activity result, including ones later
	 * consumed by resultHandler or cancelled.
	 */
	public Signal activityResultEvent = new Signal();

	/**
	 * Loads the circular, filtered icon of the selected landscape for the toolbar title area.
	 */
	private IconThumbnailLoader bitmapLoader;
	/**
	 * Loads item thumbnails for the rows. It is deactivated and nulled in onDestroyView.
	 */
	private PreviewThumbnailLoader previewLoader;
	/**
	 * Side length in pixels of every square thumbnail. It is also used as a scroll offset and in
	 * the screen-fit calculation of isCategoryFitting.
	 */
	private int thumbnailSize;

	private Toolbar toolbar;
	private RecyclerView categoriesList;

	/**
	 * Last scroll request from the view model. Row binding reads it so a scroll can still happen
	 * once the target row's inner list is finally bound.
	 */
	private ItemScrollState scrollState;

	private ProgressView progressView;

	private PhotoController photoPresenter;

    private LinearLayoutManager layoutManager;

    private Drawable placeholderDrawable;

    private AlertDialog dialog;

	private View actionBarView = null;
	private Drawable arrowDrawable;
	private ToolbarController toolbarController;

	private View contentSection;
	/**
	 * Becomes true once a scroll to an item has been started or judged unnecessary. While true,
	 * binding a row no longer starts a scroll from scrollState.
	 */
	private boolean scrollPending;
	/**
	 * Output file URI given to the camera intent. It is saved under "extra_photo_file_uri" so it
	 * survives recreation, and is consumed and cleared by the request-code-2 result.
	 */
	private Uri pendingPhotoUri;

	private MaterialShowcaseView showcaseView;
	private BannerAdController adsController;
	/**
	 * Set by each photo flow. It gets the first chance at every activity result, and a result it
	 * reports as consumed goes no further.
	 */
	private ActivityResultController resultHandler;

    /**
     * Shared by every row's inner list, so item views scrolled out of one row can be reused in
     * another.
     */
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    /**
     * Category id to inner RecyclerView. Entries are added when rows bind and removed when a
     * category is removed. Lookups return null for rows not yet bound.
     */
    private Map categoryLists = new HashMap();
    private ShareController shareController;
	/**
	 * True while the landscape card activity is on top. onStart and onStop then skip the banner
	 * refresh and the ad pause. It is cleared in onResume and when the fragment is hidden.
	 */
	private boolean cardOpened;
	private RewardController rewardController = new RewardController();

	public LandscapeOrganizerFragment() {
		setLogTag("LandscapeOrganizerFragment");
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// A close transition gets a 10 ms fade-out that pauses banner ads when it ends. Every
		// other transition keeps the superclass animation, which may be null.
		Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
		if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
			anim = AnimationUtils.loadAnimation(getActivity(), AnimIds.fadeOut);
			anim.setDuration(10);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					stopAdsSession();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationStart(Animation animation) {

				}
			});
		}
		return anim;
	}

	@Override
	public boolean doBackPressed() {
		AppLog.log("LandscapeOrganizerFragment", "doBackPressed");
		// The view model decides back handling, and its answer is returned unchanged.
		return viewModel.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds the controllers that need only the activity. The ads controller reads the
		// personalized-ads flag from the arguments, default true, and runs in test mode in dev
		// builds. The arguments must be present here.
		toolbarController = new ToolbarController((AppCompatActivity) requireActivity());
		adsController = new BannerAdController(getArguments().getBoolean("enable_personalized_ads", true));
        adsController.setPlacement("landscapes");
		adsController.setTestMode(BuildFlags.isDevBuild);
		shareController = new ShareController(requireActivity());
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the layout, sets up the toolbar, permissions, loaders and lists, then
		// subscribes to the view model. The listeners must be attached before onViewCreated starts
		// the view model, so events emitted during start already reach this fragment.
		rootView = inflater.inflate(R.layout.landscape_organizer_fragment_layout, container, false);

        AppCompatActivity activity = (AppCompatActivity) requireActivity();
		toolbar = rootView.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new NavigationClickListener(activity));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_v);

		// The custom title view, a text plus an image, is placed inside the toolbar. The image
		// stays hidden until a selected landscape's icon loads.
		View actionBarView = getLayoutInflater().inflate(R.layout.landscape_organizer_actionbar, container, false);
		this.actionBarView = actionBarView;
		TextView textView = actionBarView.findViewById(R.id.text);
		textView.setText(Strings.get("Landscapes"));

		ImageView imageView = actionBarView.findViewById(R.id.image);
		ViewUtils.setShown(imageView, false);
		toolbar.addView(actionBarView);

        Button createLandscape = rootView.findViewById(ViewIds.createLandscape);
        createLandscape.setOnClickListener(view -> onCreateClicked(view));

		permissionManager = new PermissionController(this);
        // An empty result array is ignored. A first result of 0 means granted and goes to the
        // stored callback. On denial, the retry dialog opens when a rationale can be shown,
        // otherwise (asking again is refused) the settings dialog with request 18.
        permissionManager.register(123, new PermissionCallback() {
            @Override
            public void onResult(int[] results) {
                if (results.length == 0) {
                    return;
                }

                // The request is read from the view model when the result arrives, so the callback
                // that runs is the one stored when the request was made.
                PermissionRequest state = viewModel.getReadStorageRequest();
                if (results[0] == PackageManager.PERMISSION_GRANTED) {
                    // user allowed
                    state.callback.onResult(results);
                }
				else {
					boolean isRationale = PermissionUtil.shouldShowRationale(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
					if (isRationale) {
						showPermissionRationale(state);
					}
					else {
						showStoragePermissionDialog(18);
					}
                }
            }

        });

		// Unlike 123, any denial here opens the retry dialog, never the settings dialog, and the
		// rationale flag is not checked.
		permissionManager.register(124, new PermissionCallback() {
            @Override
            public void onResult(int[] results) {
                if (results.length == 0) {
                    return;
                }

                PermissionRequest state = viewModel.getReadWriteRequest();
                if (results[0] == PackageManager.PERMISSION_GRANTED) {
                    // user allowed
                    state.callback.onResult(results);
                }
                else {
					showPermissionRationale(state);
                }
            }
        });

		contentSection = rootView.findViewById(R.id.content_section);

		progressView = rootView.findViewById(R.id.progress_view);

		// Computed once per view creation. The loaders, item views and scroll math all share this
		// value.
		thumbnailSize = ThumbnailMetrics.INSTANCE.getSize(requireActivity());

		bitmapLoader = new IconThumbnailLoader(requireContext());
		// The icon is cropped to a circle, filtered and sized thumbnailSize by thumbnailSize. Each
		// ready bitmap goes to updateActionBarIcon, which skips unchanged bitmaps.
		bitmapLoader.setCircular(true);
		bitmapLoader.setFilter(new ThumbnailFilter());
		bitmapLoader.setSize(new Size(thumbnailSize, thumbnailSize));
		bitmapLoader.onBitmapReady.subscribe(bitmap -> updateActionBarIcon((Bitmap) bitmap));
		
		previewLoader = new PreviewThumbnailLoader(requireActivity());
		previewLoader.setSize(new Size(thumbnailSize, thumbnailSize));
		// An invalidation goes to the view model. A ready event rebinds only the one item it
		// names, inside that item's row.
		previewLoader.onInvalidated.add(o -> onThumbnailsInvalidated(o));
		previewLoader.onThumbnailReady.subscribe(event -> onThumbnailReady((ThumbnailLoader.ReadyEvent) event));

		categoriesList = rootView.findViewById(ViewIds.categoriesList);
		// With no item animator, notifyItemChanged rebinds rows in place without change
		// animations.
		categoriesList.setItemAnimator(null);

		// 50 + 42 = 92 dp converted to pixels. It is used as the bottom offset of the last
		// position only.
		int bottomSectionHeight = DisplayUtil.dpToPx(requireActivity(), 50 + 42);
		categoriesList.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				int itemPosition = parent.getChildAdapterPosition(view);

                // The adapter is the ConcatAdapter, so the last position is the loading footer,
                // not the last category. Every other view gets 0, which also clears the offset on
                // recycled views.
                if (itemPosition == parent.getAdapter().getItemCount() - 1) {
					outRect.bottom = bottomSectionHeight;
				}
                else {
					outRect.bottom = 0;
				}
			}
		});
		layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
		categoriesList.setLayoutManager(layoutManager);
		categoriesList.setNestedScrollingEnabled(true);

        // stops a settling scroll as soon as the list is touched
		categoriesList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN &&
                        recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                    AppLog.debug("LandscapeOrganizerFragment", "stopScroll");
                    recyclerView.stopScroll();
                }

                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }

            @Override
            public void onTouchEvent(RecyclerView view, MotionEvent e) {
            }
        });
		// stateCode filters repeated reports of the same state, so the view model hears once each
		// time a drag begins.
		categoriesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			private int stateCode;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (stateCode == newState) return;
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					viewModel.onCategoriesScrollStarted();
				}
                stateCode = newState;
			}
		});

		// The view model is scoped to this fragment as its owner and built through the shared
		// factory.
		viewModel = new ViewModelProvider(this, ViewModelFactory.Companion.create()).get(LandscapeOrganizerViewModel.class);

		// Isolated stable ids let the category adapter and the footer use their own id spaces
		// without collisions. Isolated view types keep the category types 1, 2 and 4 to 8 apart
		// from the footer's types.
		ConcatAdapter.Config config = new ConcatAdapter.Config.Builder()
				.setStableIdMode(ConcatAdapter.Config.StableIdMode.ISOLATED_STABLE_IDS)
				.setIsolateViewTypes(true)
				.build();
		concatAdapter = new ConcatAdapter(config);

		this.categoriesList.setAdapter(concatAdapter);

		// Starts empty. updateItems fills it from the view model when onReload fires.
		categoryAdapter = new CategoryAdapter(Collections.emptyList());
		categoryAdapter.setHasStableIds(true);
		concatAdapter.addAdapter(categoryAdapter);

        // The footer shows progress, error or nothing according to updateLoadingFooter. Its retry
        // calls viewModel.retry.
        LoadingFooterAdapter loadingItemAdapter = new LoadingFooterAdapter();
        loadingItemAdapter.setOnRetry(this::retryLoad);
		loadingItemAdapter.setHasStableIds(true);
		concatAdapter.addAdapter(loadingItemAdapter);

		// The Signal-based listeners below are removed in onDestroyView, except
		// createSectionListener, which is removed in onDispose. Plain callback fields are
		// replaced, not removed.
		viewModel.getCreateSectionState().addListener(createSectionListener);
		viewModel.setOnLoadingStateChange(state -> handleLoadingState(state));
		viewModel.onReload = this::onReloadRequested;
        viewModel.onTitleChange.addListener(title -> setHostTitle((String) title));
		viewModel.getMenuChange().addListener(state -> applySectionMenu((SectionMenu) state));
		viewModel.onItemStateChange.addListener(state -> onItemStateChanged((ItemState) state));
		viewModel.onCategoryStateChange = state -> handleCategoryState(state);
		viewModel.onPermissionRequest = state -> onPermissionRequested(state);
		viewModel.onAction = action -> onActionReceived(action);
		viewModel.setOnToast(message -> onToastRequested(message));
		viewModel.setOnScrollToCategory(index -> scrollToCategoryIndex(index));
		viewModel.setOnItemScroll(state -> onScrollRequested(state));
		viewModel.setOnLandscapeDialog(state -> onLandscapeDialogChanged(state));
		viewModel.setOnConfirmDialog(state -> onConfirmDialogRequested(state));
		viewModel.onPhotoRequest = request -> onPhotoRequested(request);
		viewModel.currentSectionState.addListener(state -> onCurrentLandscapeSectionStatChange((CurrentSectionState) state));
		viewModel.onStoragePermissionDialog.addListener(rc -> showStoragePermissionDialog((Integer) rc));
		viewModel.onOptionsDialog.addListener(state -> showOptionsDialog((DialogState) state));
		viewModel.setOnLoadingItemState(state -> updateLoadingFooter(loadingItemAdapter, state));
		viewModel.onCreateLandscape.addListener(event -> onCreateLandscapeRequested((CreateLandscapeEvent) event));

        // Toolbar selections and the toolbar action are forwarded straight to the view model.
        this.toolbarController.setListener(new ToolbarListener() {
			@Override
			public void onItemSelected(int id) {
				viewModel.onToolbarItemSelected(id);
			}

			@Override
			public void onAction() {
				viewModel.onToolbarAction();
			}
		});

		// The arrow marks rows with more content. The placeholder is tinted with a fixed packed
		// ARGB color and is shown in item views before their thumbnails load.
		arrowDrawable = DrawableUtils.createTintedFromColorRes(activity, R.drawable.ic_baseline_arrow_forward_24_v, ColorIds.arrowTint);
		placeholderDrawable = DrawableUtils.createTinted(getActivity(), DrawableIds.landscapePlaceholder, -1040187393);

		// Free-license users with ads available get the rewarded-ad providers loading ahead of
		// time.
		if (YoModel.INSTANCE.getLicenseManager().isFree() && YoModel.isAdsAvailable()) {
			RewardedVideoWithFallbackViewModel.Companion.requestAdOwnersToLoad();
		}

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Insets are handled only in edge-to-edge mode. Otherwise the system lays the content
		// below the status bar.
		if (WindowUtil.isEdgeToEdge(requireContext())) {
			ViewCompat.setOnApplyWindowInsetsListener(view, this::onApplyWindowInsets);
		}

        // Reward callbacks are set before start, so a reward flow begun by a restored state can
        // report back.
        this.rewardController.onDismissed = this::onAdsDismissed;
        this.rewardController.onRewarded = loadingVisible -> onAdsRewarded(loadingVisible);

		// Launch parameters come from the arguments. Saved state is converted to a DataMap, or
		// stays null on first creation, and the view model restores from it in start.
		DataMap launchData = new DataMap(ArgumentsReader.toMap(requireArguments()));
		LaunchParams bootParams = LandscapeOrganizerViewModel.Companion.parseParams(launchData);
		DataMap restoreState = savedInstanceState == null ? null : new DataMap(ArgumentsReader.toMap(savedInstanceState));
		viewModel.start(bootParams, restoreState);

		// Restores the camera output URI, so a photo taken before the activity was recreated can
		// still be handed to the view model.
		if (savedInstanceState != null && savedInstanceState.containsKey("extra_photo_file_uri")) {
			pendingPhotoUri = savedInstanceState.getParcelable("extra_photo_file_uri");
		}

		// Rebuilds the options menu now that the view model has its initial state.
		invalidateMenu();
	}

	private WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
		// Combines the status bar and display cutout insets. Only the top value is used.
		Insets statusBar = insets.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.displayCutout());

		View space = findView(R.id.toolbar_top_spacing);
		// The spacer above the toolbar gets the inset as top padding and the status bar color, so
		// the toolbar sits below the system bar.
		space.setPadding(space.getPaddingLeft(), statusBar.top, space.getPaddingRight(), space.getPaddingBottom());
		int color = ContextCompat.getColor(requireContext(), ColorIds.statusBarBackground);
		space.setBackgroundColor(color);

		View content = findView(R.id.landscape_categories_fragment);
		content.setPadding(content.getPaddingLeft(), statusBar.top, content.getPaddingRight(), content.getPaddingBottom());

		// The insets are returned unconsumed, leaving them for other listeners.
		return insets;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		activityResultEvent.dispatch(null);
		// A photo flow controller claims its own request codes. A claimed result is not passed to
		// the view model at all.
		if (resultHandler != null && resultHandler.onActivityResult(requestCode, resultCode, data, null)) {
			return;
		}

		// Every unclaimed result reaches the view model, including cancellations, before the
		// specific handling below.
		ActivityResult activityResult = new ActivityResult(requestCode, ResultCodes.fromInt(resultCode));
		ResultExtras.read(activityResult, data);
		viewModel.onActivityResult(activityResult);

		// From here on only non-cancelled results are handled.
		if (resultCode == Activity.RESULT_CANCELED) return;

		switch (requestCode) {
			case 7:
			case 9:
				// Request codes 7 and 9 come back from the image editor or sky eraser, and their
				// parsed result goes to the view model along with the code.
				SkyEraserResult result = EditorIntents.parseResult(data);
                viewModel.onEditorResult(requestCode, result);
				break;
			case 2:
				// The camera wrote to the URI chosen before launch, so the returned intent is not
				// read. The URI is cleared so a later result cannot reuse it.
				if (pendingPhotoUri == null) return;
				viewModel.onPhotoTaken(pendingPhotoUri.toString());
				pendingPhotoUri = null;
				break;
			case 16:
				ActivityResult actionResult = new ActivityResult(requestCode, ResultCodes.fromInt(resultCode));
				// The card result's data URI and extras are copied into the ActivityResult. The
				// data intent must be non-null for this code.
				if (data.getData() != null) actionResult.data = data.getData().toString();
				actionResult.setExtras(new DataMap(ArgumentsReader.toMap(data.getExtras())));
				viewModel.onLandscapeCardResult(actionResult);
				break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hiding clears cardOpened and tells the view model. Showing rebuilds the menu, rebinds
		// banner rows and then tells the view model.
		AppLog.logFormat("LandscapeOrganizerFragment", "onHiddenChanged: %s", hidden);
		if (viewModel == null) return;

		if (hidden) {
			cardOpened = false;
			viewModel.onHidden();
		}
		else {
			invalidateMenu();
			refreshBanners();
			viewModel.onShown();
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();

        AppCompatActivity activity = (AppCompatActivity) requireActivity();

        ActionBar actionBar = activity.getSupportActionBar();
		Objects.requireNonNull(actionBar);
		actionBar.setDisplayShowTitleEnabled(false);

		// Before createView has run there is no title view to update.
		if (actionBarView == null) return;

		TextView textView = actionBarView.findViewById(R.id.text);
		ImageView imageView = actionBarView.findViewById(R.id.image);

		// When the action bar is hidden, only the generic title is set and the menu stays empty.
		boolean isActionBarVisible = viewModel.actionBarVisible.getValue();
		if (!isActionBarVisible) {
			textView.setText(Strings.get("Landscapes"));
			return;
		}

		CurrentSectionState menuState = viewModel.currentSectionState.getValue();
        if (menuState == null) {
			textView.setText(Strings.get("Landscapes"));
			ViewUtils.setVisible(imageView, false);
            return;
        }

		SectionMenu sectionMenu = menuState.getMenu();
		// An invisible section menu leaves the menu empty and the title as it was.
		if (!sectionMenu.isVisible) return;

        FragmentActivity context = requireActivity();
		List menuItems = sectionMenu.itemList.toList();
		for (int i = 0; i < menuItems.size() && menu.size() < 3; i++) {
			SectionMenuItem item = (SectionMenuItem) menuItems.get(i);
			if (item.isAction) {
				ActionMenuBuilder.INSTANCE.addActionItem(context, menu, sectionMenu, item.id);
			}
			else {
				ActionMenuBuilder.INSTANCE.addOverflowItem(context, menu, sectionMenu, item.id);
			}
		}

		// The selected item's title is shown only when it asks for it, otherwise the generic
		// "Landscape" title. Its icon load is requested either way whenever an item is selected.
		LandscapeViewItem item = menuState.getSelectedItem();
		if (item != null && item.showTitle) {
			textView.setText(item.title);
		}
		else {
			textView.setText(Strings.get("Landscape"));
		}
		if (item != null) {
			ViewUtils.setShown(imageView, true);
			bitmapLoader.load(item);
		}
		ActionMenuBuilder.INSTANCE.finishMenu(menu);
		clearToolbarBackground();
	}

	/**
	 * The view model expects a Kotlin Unit result. Returning null satisfies the Java signature,
	 * and the value is not used.
	 */
	private Unit onToastRequested(ToastMessage message) {
		showToast(message);
		return null;
	}

	private void showToast(ToastMessage message) {
		// ToastUtil maps the long flag to the toast duration constant.
		int duration  = ToastUtil.getDuration(message.isLong);
		Toast.makeText(getActivity(), message.text, duration).show();
	}

	@Override
	public void onStart() {
		super.onStart();
        // When returning from the landscape card, banners are left as they were.
        if (!cardOpened) {
			refreshBanners();
		}
    }

	@Override
	public void onStop() {
        // While the card activity is open the banner session keeps running. Otherwise ads pause
        // when the fragment stops.
        if (!cardOpened) {
			stopAdsSession();
		}
        super.onStop();
    }

	@Override
	public void onResume() {
		super.onResume();
		// Coming back from any activity ends the card state before the view model resumes.
		cardOpened = false;
		viewModel.onResume();

		// Each view recorded by onEditAction is enabled again and the list is emptied.
		for (int i = 0; i < pendingViews.size(); i++) {
			View view = (View) pendingViews.get(i);
			view.setEnabled(true);
		}
		pendingViews.clear();
	}

	@Override
	public void onDispose() {
		// Runs after onDestroyView. It releases what outlives the view: toolbar listener,
		// permission controller and view model. The create-section listener is detached before the
		// view model is disposed.
		toolbarController.dispose();

		if (permissionManager != null) {
			permissionManager.dispose();
			permissionManager = null;
		}
		if (viewModel != null) {
			viewModel.getCreateSectionState().removeListener(createSectionListener);
			viewModel.dispose();
			viewModel = null;
		}
        bitmapLoader.onBitmapReady.removeAll();
	}

	@Override
	public void onDestroyView() {
		// The view model is told first, then the support action bar is detached from this toolbar.
		viewModel.onDestroyView();

		((AppCompatActivity) requireActivity()).setSupportActionBar(null);
		
		// The preview loader is stopped before disposal so no thumbnail arrives for destroyed
		// views.
		if (previewLoader != null) {
			previewLoader.setActive(false);
			previewLoader.dispose();
			previewLoader = null;
		}
		pendingViews.clear();

		// Clears the Signal listeners added in createView, so a recreated view does not receive
		// events twice.
		viewModel.onItemStateChange.removeAllListeners();
		viewModel.getMenuChange().removeAllListeners();
		viewModel.currentSectionState.removeAllListeners();
		viewModel.onCreateLandscape.removeAllListeners();
		viewModel.onOptionsDialog.removeAllListeners();
		viewModel.onStoragePermissionDialog.removeAllListeners();
		viewModel.onTitleChange.removeAllListeners();

        // Share, banner and reward controllers are released along with the view.
        shareController.dispose();
		adsController.dispose();
		rewardController.dispose();

		super.onDestroyView();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (permissionManager == null) {
			return;
		}

        // Codes that are pending or registered (123, 124) go to the permission controller, which
        // calls the matching callback.
        boolean isPermissionRequest = permissionManager.isPending(requestCode);
        if (isPermissionRequest || permissionManager.isRegistered(requestCode)) {
            permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
		else {
			// Any other code reaches this branch. The assertion repeats the pending check and a
			// severe error is reported.
			String message = "Unexpetcted permission result for RC=" + requestCode;
			Assert.isTrue(permissionManager.isPending(requestCode), message);
			ErrorReporter.Companion.reportSevere(new Exception(message));
		}
	}

    private List pendingViews = new ArrayList();

    /**
     * Scrolls a row's inner list so the item at itemIndex becomes visible. Example: a 1080 px
     * screen with 20 px spacing and 160 px thumbnails fits 1080 / 180 = 6 slots. itemIndex 4 gives
     * 5 <= 6, so no scroll; itemIndex 7 gives 8 > 6, so it scrolls. Indexes below 2 never scroll.
     */
    private void scrollToItem(int categoryIndex, int itemIndex) {
		AppLog.logFormat("LandscapeOrganizerFragment", "scrollToItem: %d -> %d", categoryIndex, itemIndex);
		Activity activity = getActivity();
		if (activity == null) return;

		boolean scrollNeeded = itemIndex >= 2 && !isCategoryFitting(itemIndex);
		// For the first category, if the "native" row uses a grid, two items share a column, so
		// the column number is tested instead. Example: itemIndex 9 is column 4.
		if (categoryIndex == 0) {
			RecyclerView categoryView = (RecyclerView) categoryLists.get("native");
			if (categoryView != null && categoryView.getLayoutManager() instanceof GridLayoutManager) {
                // first category is rendered as grid
				int column = itemIndex / 2;
				scrollNeeded = column >= 2 && !isCategoryFitting(column);
			}
		}
		// Marking the scroll as done stops row binding from retrying it.
		if (!scrollNeeded) {
			scrollPending = true;
			AppLog.log("LandscapeOrganizerFragment", "scrollToItem: scroll NOT needed");
			return;
		}

		List categories = viewModel.getCategories().getValue();
		CategoryViewItem category = (CategoryViewItem) categories.get(categoryIndex);
		RecyclerView view = (RecyclerView) categoryLists.get(category.id);
		// The row is not bound yet. scrollPending stays as it was, so binding the row later can
		// start the scroll from scrollState.
		if (view == null) {
			AppLog.log("LandscapeOrganizerFragment", "scrollToItem: category NOT loaded yet");
			return;
		}

		AppLog.logFormat("LandscapeOrganizerFragment", "scrollToItem: category=%s", view.getTag());

		// The last item is simply brought into view. Any other item is placed half a thumbnail
		// from the row's start, for example 80 px for a 160 px thumbnail.
		if (itemIndex == view.getAdapter().getItemCount() - 1) {
			view.scrollToPosition(itemIndex);
		}
        else {
			scrollPending = true;
			LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
			layoutManager.scrollToPositionWithOffset(itemIndex, Math.round(thumbnailSize / 2.0F));
		}
    }

	/**
	 * Tells if the specified number of items is fitting the screen or not
	 */
	private boolean isCategoryFitting(int itemCount) {
		// The result uses integer division and one reserved slot: itemCount fits when itemCount +
		// 1 <= screenWidth / (spacing + thumbnailSize).
		int screenWidth = ScreenInfo.getSize(requireActivity())[0];
		int spacing = getResources().getDimensionPixelSize(DimenIds.categorySpacing);
		int itemWidth = spacing + thumbnailSize;
		return itemCount + 1 <= screenWidth / itemWidth;
	}

	private void refreshCategoryAdapter() {
		// Copies the view model's list into the adapter, then rebinds every row, since no diff is
		// computed.
		categoryAdapter.updateItems();
		categoryAdapter.notifyDataSetChanged();
	}

    @Override
	public void onSaveInstanceState(Bundle outState) {
		// The view model writes its state into a DataMap, which is merged into outState as a
		// Bundle. onViewCreated reads it back as restore state.
		DataMap state = new DataMap();
		viewModel.saveState(state);
		outState.putAll(BundleConverter.toBundle(state.toMap()));
		Uri fileUri = pendingPhotoUri;
		if (fileUri != null) {
			outState.putParcelable("extra_photo_file_uri", fileUri);
		}
    }

	private CategoryAdapter categoryAdapter;
	private ConcatAdapter concatAdapter;

    private SparseArray holders = new SparseArray();

    /**
     * Launches whatever the view model asked for, chosen by request code. Unknown codes do
     * nothing. onActionHandled is always called afterward, even when the launch itself finishes
     * later, as with the share task for code 6.
     */
    private void handleActivityAction(LandscapeAction action) {
		int requestCode = action.requestCode;
		switch (requestCode) {
			case 2:
				openPhotoPicker(action);
				break;
			case 3:
				launchCameraIntent(requestCode);
				break;
			case 4:
				startGalleryPicker(action);
				break;
			case 6:
				openLandscapeEditor(action);
				break;
			case 7:
				openEditor(action);
				break;
			case 9:
				openSkyEraser(action);
				break;
            case 10:
				LinkOpener.open(requireActivity(), Uri.parse(action.url));
                break;
            case 11:
            case 12:
            case 13:
                // Codes 11, 12 and 13 all open system settings, and each keeps its own code for
                // the result.
                startSettingsIntent(requestCode);
                break;
            case 16:
                openLandscapeCard(action);
                break;
            default:
                break;
        }

        viewModel.onActionHandled(action);
    }

    private void openLandscapeCard(LandscapeAction action) {
		Context activity = getActivity();

		// Set before launch so onStop, which runs as the card covers this screen, keeps the banner
		// session running.
		cardOpened = true;
		Intent intent;
		// Large screens get the dialog-styled card activity, other screens the full-screen one.
		// The result returns under code 16.
		if (DeviceProfile.Companion.isLargeScreen()) {
			intent = new Intent(activity, LandscapeCardDialogActivity.class);
		}
		else {
			intent = new Intent(activity, LandscapeCardActivity.class);
		}
		intent.putExtras(BundleConverter.toBundle(action.params.toMap()));
		startActivityForResult(intent, action.requestCode);
	}

	/**
	 * Rebuilds the toolbar's own menu and title area when the current section changes. Unlike
	 * onCreateOptionsMenu it adds every section item with no three-item cap, and gives each a
	 * click listener that goes to handleMenuItem.
	 */
	private void onCurrentLandscapeSectionStatChange(CurrentSectionState status) {
		AppLog.logFormat("LandscapeOrganizerFragment", "onCurrentLandscapeSectionStatChange: %s", status);
		Menu menu = toolbar.getMenu();
		menu.clear();

        AppCompatActivity activity = (AppCompatActivity) requireActivity();

		if (this.actionBarView == null) return;

		TextView textView = this.actionBarView.findViewById(R.id.text);
		ImageView imageView = this.actionBarView.findViewById(R.id.image);

		boolean isActionBarVisible = viewModel.actionBarVisible.getValue();
		if (!isActionBarVisible) {
			textView.setText(Strings.get("Landscapes"));
			return;
		}

		if (status == null) {
			textView.setText(Strings.get("Landscapes"));
			ViewUtils.setVisible(imageView, false);
			return;
		}
		SectionMenu sectionMenu = status.getMenu();

		// A hidden section menu leaves the toolbar menu cleared and the title unchanged.
		if (!sectionMenu.isVisible) return;

        FragmentActivity context = requireActivity();
		List menuItems = sectionMenu.itemList.toList();
		for (int i = 0; i < menuItems.size(); i++) {
			SectionMenuItem item = (SectionMenuItem) menuItems.get(i);
			MenuItem menuItem;
			if (item.isAction) {
                menuItem = ActionMenuBuilder.INSTANCE.addActionItem(context, menu, sectionMenu, item.id);
			}
			else {
                menuItem = ActionMenuBuilder.INSTANCE.addOverflowItem(context, menu, sectionMenu, item.id);
			}
			menuItem.setOnMenuItemClickListener((clickedItem) -> onMenuItemSelected(clickedItem));
		}

		LandscapeViewItem item = status.getSelectedItem();
		if (item != null && item.showTitle) {
			textView.setText(item.title);
		}
		else {
            textView.setText(Strings.get("Landscape"));
		}
		if (item != null) {
			ViewUtils.setShown(imageView, true);
			bitmapLoader.load(item);
		}
		// Toolbar children are made transparent after the menu is built, including views the menu
		// adds.
		ActionMenuBuilder.INSTANCE.finishMenu(menu);
        clearToolbarBackground();
    }

	private boolean onMenuItemSelected(MenuItem item) {
		return handleMenuItem(item);
	}

	private boolean handleMenuItem(MenuItem item) {
		int actionId = item.getItemId();
		// Menu clicks need a selected item. Without one the click is reported as not handled.
		LandscapeViewItem selectedItem = viewModel.currentSectionState.getValue().getSelectedItem();
		if (selectedItem == null) return false;
		if (actionId == LandscapeOrganizerViewModel.MENU_SHARE) {
			// Local or content-URL landscapes are packaged by a ShareTask, whose intent is
			// launched with code 17 when it finishes. This branch returns before onMenuAction, so
			// the view model is not told of local shares.
			boolean isLocal = LandscapeInfo.isLocal(selectedItem.landscapeId) || LandscapeInfo.isContentUrl(selectedItem.landscapeId);
			if (isLocal){
				LandscapeInfo landscapeInfo = LandscapeInfoCollection.getOrNull(selectedItem.landscapeId);
				Objects.requireNonNull(landscapeInfo);
				ShareTask shareTask = ShareTasks.Companion.create(landscapeInfo);
				shareTask.onFinishSignal.add(event -> onShareTaskFinished(shareTask, (Event) event));
				shareTask.start();
				return true;
			}
            // Other landscapes are shared through the share controller. Its progress, error and
            // intent callbacks are set again on every share, before it starts.
            shareController.onProgress = isVisible -> setLoadingVisible(isVisible);
            shareController.onError = message -> showError(message);
            shareController.onIntent = intent -> startActivityFromIntent(intent);
            shareController.share(selectedItem);
		}
        else if (actionId == LandscapeOrganizerViewModel.MENU_SURPRISE) {
			showSurpriseMenu();
		}

		// Every handled action except a local share reaches the view model, and the click is
		// reported as consumed.
		viewModel.onMenuAction(actionId);
		return true;
	}

    private void startSettingsIntent(int requestCode) {
		Intent intent = SystemIntents.createSettingsIntent();
		startActivityForResult(intent, requestCode);
	}

	private Unit startActivityFromIntent(Intent intent) {
		// Share intents always use request code 17, which onActivityResult's switch does not
		// handle, so only the view model sees those results.
		startActivityForResult(intent, 17);
		return null;
	}

	private void startGalleryPicker(LandscapeAction action) {
		Intent intent = SystemIntents.createGalleryIntent();
		startActivityForResult(intent, action.requestCode);
	}

	private void openSkyEraser(LandscapeAction action) {
		// An explicit action limited to this app's own package. The photo URL is the intent data
		// and the params become extras.
		Intent intent = new Intent("yo.skyeraser.activity.ACTION_OPEN_NEW_PHOTO");
		intent.setPackage(requireContext().getPackageName());
		intent.setData(Uri.parse(action.url));
		DataMap params = action.params;
		Objects.requireNonNull(params);
		intent.putExtras(BundleConverter.toBundle(params.toMap()));
		try{
			startActivityForResult(intent, action.requestCode);
		}
		catch (Exception exception) {
            ErrorReporter.report(exception);
            viewModel.onActivityResult(new ActivityResult(action.requestCode, ResultCodes.CANCELED));
            showFeatureMissing();
		}
	}

	/**
	 * Needs a "landscapeId" param that names a known landscape. A ShareTask is built for it, and
	 * its intent is launched with the action's request code once the task finishes.
	 */
	private void openLandscapeEditor(LandscapeAction action) {
		DataMap bundle = action.params;
		Objects.requireNonNull(bundle);
		LandscapeInfo landscapeInfo = LandscapeInfoCollection.getOrNull(bundle.getString("landscapeId"));
		Objects.requireNonNull(landscapeInfo);
		ShareTask shareTask = ShareTasks.Companion.create(landscapeInfo);
		shareTask.onFinishSignal.add(event -> launchIntentForResult(shareTask, action, (Event) event));
		shareTask.start();
	}

	private void openPhotoPicker(LandscapeAction action) {
		// The output file is created before the camera starts. pendingPhotoUri is set even when
		// creation fails, in which case an error toast is shown and nothing launches.
		Uri pendingFileUri = PhotoFiles.createPhotoUri(requireContext());
		pendingPhotoUri = pendingFileUri;
		if (pendingFileUri == null) {
			Toast.makeText(requireActivity(), Strings.get("Error"), Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = PhotoIntents.createTakePhotoIntent(requireContext(), pendingFileUri);
		startActivityForResult(intent, action.requestCode);
	}

	private void startPhotoPresenter(PhotoRequest action) {
		// Each photo request gets a new controller. Replacing resultHandler means results with
		// PhotoController.REQUEST_CODE go to the newest flow.
		ActivityResultController resultController = new ActivityResultController(PhotoController.REQUEST_CODE);
		this.resultHandler = resultController;
        photoPresenter = new PhotoController(this, resultController);
		photoPresenter.onResult.add(result -> onPhotoResult((PhotoController.Result) result));
		photoPresenter.start(action);
	}

	private void openEditor(LandscapeAction action) {
		DataMap bundle = action.params;
		Objects.requireNonNull(bundle);

        Bundle options = BundleConverter.toBundle(bundle.toMap());
		startImageEditor(this, Uri.parse(action.url), action.requestCode, options);
	}

	private void launchCameraIntent(int rc) {
		Intent intent = CaptureIntents.createCameraIntent();
		startActivityForResult(intent, rc);
	}

	/**
	 * Public and static so other fragments can open the editor. The result returns to the given
	 * fragment under requestCode.
	 */
	public static void startImageEditor(Fragment fragment, Uri uri, int requestCode, Bundle options) {
        Context activity = fragment.requireContext();
        Intent intent = EditorIntents.createIntent(activity, uri, options);
		fragment.startActivityForResult(intent, requestCode);
	}

    private Unit onPhotoRequested(PhotoRequest request) {
		startPhotoPresenter(request);
		return null;
	}

	private void onPhotoResult(PhotoController.Result result) {
		// Any result other than OK counts as a failure.
		boolean isOk = result == PhotoController.Result.OK;
        handlePhotoResult(isOk);
	}

	private void applySectionMenu(SectionMenu menu) {
		// Hands the section menu to the toolbar controller, which applies it to the toolbar's
		// items.
		toolbarController.update(menu);
	}

	private void showSurpriseMenu() {
		// Uses the landscape id from the view model's launch params, not the selected item, and
		// does nothing without one.
		String id = viewModel.getParams().getLandscapeId();
		if (id == null) return;
		LandscapeInfo landscapeInfo = LandscapeInfoCollection.getOrNull(id);
		Objects.requireNonNull(landscapeInfo);
		if (!landscapeInfo.hasManifest) {
		    String message = "Landscape manifest missing for " + landscapeInfo.getId();
			// A missing manifest throws in builds set to throw on errors. Otherwise it is reported
			// and the menu is not shown.
			if (BuildFlags.throwOnErrors) {
				throw new IllegalStateException(message);
			}
            ErrorReporter.report(new IllegalStateException(message));
			return;
		}
		LandscapeSurpriseMenuUi surpriseMenuUi = landscapeInfo.getManifest().getSurpriseMenuUi();
		// Outside dev builds a missing surprise menu is reported and skipped. In dev builds the
		// next null check throws instead.
		if (surpriseMenuUi == null && !BuildFlags.isDevBuild) {
			ErrorReporter.report(new IllegalStateException("Surprise menu missing"));
            return;
		}
        Objects.requireNonNull(surpriseMenuUi);
		List items = surpriseMenuUi.getChildren();
		List menuItems = new ArrayList(items.size());
		// Dialog entries are built in the same order as the manifest items, so the selected dialog
		// index maps straight back to an item.
		for (int i = 0; i < items.size(); i++) {
			LandscapeSurpriseMenuItem item = (LandscapeSurpriseMenuItem) items.get(i);
			MenuItem2 menuItem2 = new MenuItem2(item.id, null, Strings.get(item.label));
			menuItem2.icon = item.getEmoji();
			menuItems.add(menuItem2);
		}
		FragmentActivity activity = requireActivity();
		MenuDialogs.create(activity, new OverflowMenuAdapter(activity, menuItems), (i) -> onSurpriseItemSelected(items, i)).show();
	}

	/**
	 * The index is a position in the dialog, so it selects the manifest item at the same position,
	 * whose id goes to the view model.
	 */
	private Unit onSurpriseItemSelected(List items, Integer index) {
		String id = ((LandscapeSurpriseMenuItem) items.get(index)).id;
		viewModel.onSurpriseItemSelected(id);
		return null;
    }

    private void showFeatureMissing() {
		// Shown when the sky eraser cannot be launched. OK only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
		builder.setTitle(Strings.get("Error"));
		builder.setMessage(Strings.get("Feature is missing"));
		builder.setPositiveButton(android.R.string.ok, (dialog, which) -> onFeatureMissingAck(dialog, which));
		builder.show();
    }

	private static void onFeatureMissingAck(DialogInterface dialog, int which) {
	}

    private void handlePhotoResult(boolean isOk) {
		// When a photo was picked and a reward is required, the reward flow starts instead and
		// onPhotoPicked is not called from here.
		if (isOk && RewardPolicy.isRewardRequired()) {
			rewardController.start();
			return;
		}
		// Failed picks, and picks that need no reward, go straight to the view model.
		viewModel.onPhotoPicked(isOk);
    }

    private void showLandscapeDialog(DialogState state) {
		// The built dialog is kept in the dialog field so a later hidden state can dismiss it.
		// Dismissal clears the field.
		LandscapeDialogBuilder builder = new LandscapeDialogBuilder(requireActivity());
		builder.onDismiss.add(o -> onDialogDismissed(o));
		dialog = builder.build(((LandscapeDialogState) state).landscape);
		dialog.show();
	}

	private void onDialogDismissed(Object o) {
		dialog = null;
	}

	private void showOptionsDialog(DialogState state) {
		// Options must be present. The chosen option id goes back through onOptionSelected.
		DialogOption[] options = state.options;
		Objects.requireNonNull(options);
        OptionsDialog.create(requireActivity(), options, (option) -> onOptionSelected(option)).show();
	}

    private void onProgressCancelled(Object o) {
		// Fired by the progress view's cancel, which is only possible when the loading state was
		// cancelable.
		viewModel.onProgressCancel();
    }

	private Unit onLandscapeDialogChanged(LandscapeDialogState state) {
        updateProgressDialog(state);
		return null;
	}

	/**
	 * A null state is ignored. A visible state builds and shows a new dialog. A hidden state
	 * dismisses the stored one, if any, and clears it.
	 */
	private void updateProgressDialog(DialogState state) {
		if (state == null) return;
        if (state.visible) {
            showLandscapeDialog(state);
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private Unit onOptionSelected(Integer id) {
		viewModel.onOptionSelected(id);
		return null;
	}

	private void refreshBanners() {
		// Rebinding banner rows lets their holders reload ads, for example after returning to the
		// screen.
		forEachBannerIndex(index -> refreshBanner((Integer) index));
	}

	private void refreshBanner(Integer index) {
		// The index comes from the category list. Categories come first in the ConcatAdapter, so
		// the positions match.
		categoriesList.getAdapter().notifyItemChanged(index.intValue());
	}

	private void stopAdsSession() {
		// Pauses the banner ads without disposing them, so refreshBanners can resume them later.
		adsController.pause();
	}

	private Unit onScrollRequested(ItemScrollState state) {
		// Another Unit-returning adapter for a view model callback.
		onScrollStateRequested(state);
		return null;
	}

	/**
	 * Kept as a single instance so onDispose can remove the same listener that createView added.
	 */
	private CreateSectionListener createSectionListener = new CreateSectionListener();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        // The view model is told after the superclass has applied the new configuration.
        viewModel.onConfigurationChanged();
	}

	/**
	 * Reacts to create-section changes by finding the "create_landscape" row. Optionally it
	 * scrolls that row to thumbnailSize pixels below the list top, then rebinds it so
	 * CreateLandscapeViewHolder.update runs.
	 */
	private class CreateSectionListener implements EventListener {

		public void onCreateSectionChanged(CreateSectionState event) {
            if (event == null) {
				return;
			}

			// Nothing happens before categories load or when the row is absent.
			List categories = viewModel.getCategories().getValue();
			if (categories == null) {
				return;
			}
            int index = ListUtil.indexOf(categories, new ListUtil.Predicate() {
                @Override
                protected boolean matches() {
                    return "create_landscape".equals(((CategoryViewItem) item).id);
                }
            });
            if (index < 0) {
                return;
            }

            if (event.scroll) {
                layoutManager.scrollToPositionWithOffset(index, thumbnailSize);
            }

            categoryAdapter.notifyItemChanged(index);
		}

		@Override
		public void onEvent(Object e) {
            onCreateSectionChanged((CreateSectionState) e);
		}

	}

    private Unit handleCategoryState(CategoryState state) {
		onCategoryStateChanged(state);
		return null;
	}

    /**
     * Handles three cases. An updated category is refreshed and may scroll to itemIndex after
     * layout. A removed category refreshes the whole list and drops its inner list. Any other
     * change swaps the row's category and scrolls to its selected item.
     */
    private void onCategoryStateChanged(CategoryState event) {
        if (event.updated) {
            AppLog.logFormat("LandscapeOrganizerFragment", "onCategoryStateChanged: updating %s category view", event.categoryId);
			int index = categoryAdapter.indexOfCategory(event.categoryId);
			categoryAdapter.updateItems();
            categoryAdapter.notifyItemChanged(index);

            if (event.itemIndex != -1) {
                // The scroll is posted so it runs after the rebind has laid out the row's new
                // items.
                categoriesList.post(() -> scrollToCategoryUpdate(index, event));
            }

            return;
        }

        if (event.removed) {
            AppLog.logFormat("LandscapeOrganizerFragment", "onCategoryStateChanged: removing category %s", event.categoryId);
			categoryAdapter.updateItems();
			// Removal changes positions, so the whole outer list is rebound, and the stale inner
			// list entry is dropped.
			categoryAdapter.notifyDataSetChanged();
			categoryLists.remove(event.categoryId);
			return;
        }

        // Rows not yet bound have no inner list and are skipped. They pick up the change when they
        // bind.
        RecyclerView categoryView = (RecyclerView) categoryLists.get(event.categoryId);
        if (categoryView == null) return;

		RecyclerView.Adapter listAdapter = categoryView.getAdapter();
		Objects.requireNonNull(listAdapter);
		CategoryItemsAdapter adapter = (CategoryItemsAdapter) listAdapter;

        List categories = viewModel.getCategories().getValue();
		if (categories == null) {
			AppLog.warn("LandscapeOrganizerFragment", "onCategoryStateChanged: categories NOT loaded");
			AppLog.severe("categories NOT loaded");
			return;
		}

		int catIndex = ListUtil.indexOf(categories, new ListUtil.Predicate() {
            @Override
            protected boolean matches() {
                return ((CategoryViewItem) item).id.equals(event.categoryId);
            }
        });

		CategoryViewItem category = catIndex < 0 ? null : (CategoryViewItem) categories.get(catIndex);
        if (category == null) {
			AppLog.warn("LandscapeOrganizerFragment", "onCategoryStateChanged: category NOT found");
			AppLog.severe("category NOT found");
			return;
        }

		// The whole inner list is rebound with no diffing, so row contents and positions may both
		// change.
		adapter.replaceCategory(category);

        // Finds the first selected item. With none selected, the row keeps its scroll position.
        int scrollIndex = ListUtil.indexOf(category.items, new ListUtil.Predicate() {
            @Override
            protected boolean matches() {
                return ((LandscapeViewItem) item).selected;
            }
        });

        if (scrollIndex != -1) {
            scrollToItem(catIndex, scrollIndex);
        }
    }

	private void scrollToCategoryUpdate(int index, CategoryState categoryState) {
		// Called from a post, after the row's rebind.
		scrollToItem(index, categoryState.itemIndex);
	}

	private Unit scrollToCategoryIndex(Integer index) {
		scrollToCategory(index, false);
		return null;
	}

	/**
	 * Scrolls the outer list so the row at index sits near the bottom of the content area, or with
	 * its top at mid-height when center is set. Index 0 or below goes to the top.
	 */
	private void scrollToCategory(int index, boolean center) {
		AppLog.logFormat("LandscapeOrganizerFragment", "scrollToCategory: %d", index);
		Activity activity = getActivity();
		Assert.notNull(activity, "Activity is null");
		if (activity == null) {
			ErrorReporter.Companion.reportSevere(new IllegalStateException("Activity is null"));
			return;
		}
		if (index <= 0) {
			categoriesList.scrollToPosition(0);
			return;
		}

		// Estimated row height for rows not laid out: thumbnail plus 50 dp. A laid-out row uses
		// its real height plus the category spacing instead.
		int offset = thumbnailSize + DisplayUtil.dpToPx(activity, 50);
		View view = categoriesList.getLayoutManager().findViewByPosition(index);
		if (view != null && view.getHeight() > 0) {
            offset = view.getHeight() + getResources().getDimensionPixelSize(DimenIds.categorySpacing);
        }

        // Example: a 1600 px content area, a 400 px row and 20 px spacing give offset 420, so the
        // row's top lands at 1180 px. With center it lands at 800 px.
        int scrollPosition = contentSection.getHeight() - offset;
		if (center) {
			scrollPosition = contentSection.getHeight() / 2;
		}

		layoutManager.scrollToPositionWithOffset(index, scrollPosition);
	}

	private void onItemStateChanged(ItemState event) {
        AppLog.logFormat(
                "LandscapeOrganizerFragment",
                "onItemStateChanged: cat=%s, post=%d, selected=%b, updated=%b, removed=%b",
                event.getCategoryId(), event.position, event.item.selected, event.updated, event.removed);

        // The random row is a single holder with no inner list, so the whole row is rebound.
        if (event.getCategoryId().equals("random")) {
            int index = ListUtil.indexOf(viewModel.getCategories().getValue(), new ListUtil.Predicate() {
                @Override
                protected boolean matches() {
                    return ((CategoryViewItem) item).id.equals("random");
                }
            });
            categoryAdapter.notifyItemChanged(index);
            return;
        }

        // Other categories need their bound inner list. When the list is missing the change is
        // only logged.
        RecyclerView list = (RecyclerView) categoryLists.get(event.getCategoryId());
        String message = String.format("onItemStateChanged: no list for category %s", event.getCategoryId());
        if (list == null) {
            AppLog.log("LandscapeOrganizerFragment", message);
            return;
        }
		RecyclerView.Adapter adapter = list.getAdapter();
        Objects.requireNonNull(adapter);

		// An updated item is rebound in place. A removed item is handed to RemovedItemHandler
		// before the list is notified of the removal. Other states change nothing here.
		if (event.updated) {
            adapter.notifyItemChanged(event.position);
		}
        else if (event.removed) {
            RemovedItemHandler.onItemRemoved(event.item);
            adapter.notifyItemRemoved(event.position);
		}
    }

    private void forEachBannerIndex(IndexCallback callback) {
		// Does nothing before categories load. Otherwise it calls back with the index of each
		// "banner" category.
		if (viewModel.getCategories().getValue() == null) return;

		List categories  = viewModel.getCategories().getValue();
		for (int i = 0; i < categories.size(); i++) {
			CategoryViewItem category = (CategoryViewItem) categories.get(i);
            if (!"banner".equals(category.id)) continue;

            callback.onResult(i);
        }
	}

    /**
     * Created on first use by createThumbnailListener and shared by every item holder.
     */
    private ItemListener thumbnailListener;

    /**
     * Forwards the row action buttons' edit and done events to the view model.
     */
    private CategoryActionsListener categoryActions = new CategoryActionsListener() {
        @Override
        public void onEdit() {
            viewModel.onCategoryEdit();
        }

        @Override
        public void onDone() {
            viewModel.onCategoryEditDone();
        }
    };

    /**
     * Used by the random row's holder to report item clicks to the view model.
     */
    private RandomItemListener itemActions = new RandomItemListener() {
        @Override
        public void onItemClick(int pos, LandscapeViewItem item) {
            viewModel.onItemClick(pos, item);
        }
    };

    private void onScrollStateRequested(ItemScrollState state) {
        AppLog.logFormat("LandscapeOrganizerFragment", "onItemScrollStateChanged: state=%s", state);
        // Kept so a row bound later can still finish the scroll.
        scrollState = state;

        Runnable code = () -> handleScrollStateChange(state);
        // Immediate requests run now. Others are posted so they run after the pending layout pass.
        if (state.immediate) {
            code.run();
        }
        else {
            categoriesList.post(code);
        }
    }

    private void handleScrollStateChange(ItemScrollState state) {
        // A posted request can run after the fragment detaches, hence the activity check.
        Activity activity = getActivity();
        if (activity == null) {
            AppLog.log("LandscapeOrganizerFragment", "onItemScrollStateChanged: skipping cause activity is null!");
            return;
        }
        List categories = viewModel.getCategories().getValue();
        // The category id is turned into its current position. With scrollToCategory set the outer
        // list scrolls first, then the inner list.
        int categoryIndex = ListUtil.indexOf(categories, new ListUtil.Predicate() {
            @Override
            protected boolean matches() {
                CategoryViewItem category = (CategoryViewItem) item;
                return category.id.equals(state.categoryId);
            }
        });

        if (state.scrollToCategory) {
            scrollToCategory(categoryIndex, state.center);
        }

        scrollToItem(categoryIndex, state.itemIndex);
    }

	/**
	 * Only Yes reaches the view model. No and cancel are ignored.
	 */
	private void onConfirmYes(DialogInterface dialog, int which) {
		viewModel.onConfirmYes();
	}

	private static void ignoreAlertClick(DialogInterface dialog, int which) {
	}

	/**
	 * Loading takes priority over error. Neither means the footer shows its default state.
	 */
	private static Unit updateLoadingFooter(LoadingFooterAdapter adapter, ItemLoadingState state) {
		adapter.setState(state.isLoading() ? LoadingItemState.PROGRESS : state.isError() ? LoadingItemState.ERROR : LoadingItemState.DEFAULT);
		return null;
	}

	private Unit handleLoadingState(LoadingState state) {
		// Visible states show the progress view with text and cancel handling. Anything else hides
		// it.
		if (state.visible) {
			showLoadingState(state);
		}
        else {
			hideProgress();
		}

		return null;
	}

	private void showLoadingState(LoadingState state) {
        // A cancel listener is added on each show. hideProgress removes all of them.
        progressView.onCancel.add(o -> onProgressCancelled(o));
		ViewUtils.setVisible(progressView, state.visible);

        String message = Strings.get("Please wait...");
        // An empty or missing text falls back to the generic wait message.
        if (!TextUtils.isEmpty(state.text)) {
			message = state.text.toString();
		}

		progressView.setText(message);
		progressView.setCancelable(state.cancelable);
	}

	private Unit setLoadingVisible(Boolean visible) {
        // Share progress carries only a flag, so the state gets the default text and cancel
        // settings.
        handleLoadingState(new LoadingState(visible.booleanValue()));
		return null;
	}

    private void hideProgress() {
		// Hides the progress view and removes its cancel listeners, so a later show starts without
		// them.
		progressView.setVisibility(View.GONE);
		progressView.onCancel.removeAll();
    }

    private Unit onReloadRequested() {
        // Called when the view model reloads. The adapter then takes a fresh copy of the
        // categories.
        refreshCategoryAdapter();
        return null;
    }

    private Unit showError(String message) {
        // A null message becomes the generic error text, shown as a short toast.
        showToast(new ToastMessage(message == null ? Strings.get("Error") : message, false));
		return null;
	}

	private void clearToolbarBackground() {
		// Every toolbar child, including the custom title view and menu views, gets a transparent
		// background.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View view = toolbar.getChildAt(i);
			view.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.transparent));
		}
	}

	private void onCreateLandscapeRequested(CreateLandscapeEvent event) {
		Objects.requireNonNull(event);
		showCreateLandscapeDialog(event.dialogState);
    }

    private void showCreateLandscapeDialog(DialogState state) {
        // Only requests to show the dialog are supported. A hidden state throws.
        if (!state.visible) {
            throw new IllegalArgumentException("Not supported");
        }
        CreateLandscapeDialog fragment = new CreateLandscapeDialog();
        // Shown as a child fragment under a fixed tag, so the dialog is managed by this fragment's
        // child manager.
        fragment.show(getChildFragmentManager(), "create_landscape_dialog");
    }

    private void onCreateClicked(View view) {
		viewModel.onCreateButtonClick();
    }

    private void onThumbnailsInvalidated(Object o) {
		viewModel.onThumbnailsInvalidated();
    }

    private Unit onActionReceived(LandscapeAction action) {
		// Listeners hear of the action before it is handled.
		actionEvent.dispatch(null);
		handleActivityAction(action);
		return null;
	}

    private Unit onConfirmDialogRequested(DialogState state) {
		showConfirmDialog(state);
		return null;
	}

    private void showConfirmDialog(DialogState state) {
		// Null or hidden states show nothing. Yes calls onConfirmYes, while No and cancel have no
		// effect.
		if (state == null || !state.visible) return;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(state.message);
		builder.setPositiveButton(Strings.get("Yes"), (dialog, which) -> onConfirmYes(dialog, which));
		builder.setNegativeButton(Strings.get("No"), (dialog, which) -> ignoreAlertClick(dialog, which));
		AlertDialog alert = builder.create();
		alert.setOnCancelListener(dialog -> onDialogCancelled(dialog));
		alert.show();
	}

	private static void onDialogCancelled(DialogInterface dialog) {
	}

    private void retryLoad() {
		viewModel.retry();
    }

	private void updateActionBarIcon(Bitmap bitmap) {
		View actionBarView = this.actionBarView;
		if (actionBarView == null) return;

		ImageView imageView = actionBarView.findViewById(R.id.image);
		// Skips the update when the image already shows this very bitmap instance.
		if (imageView.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) imageView.getDrawable()).getBitmap() == bitmap) {
			return;
		}
		Logger.verbose("LandscapeOrganizerFragment", "updating action bar icon to " + bitmap);
		imageView.setImageBitmap(bitmap);
	}

    private void requestStoragePermission(PermissionRequest state) {
		// A request with the same code already in progress is not repeated.
		if (permissionManager.isPending(state.requestCode)) {
			AppLog.log("LandscapeOrganizerFragment", "showPermissionDialog: permission dialog already shown");
            return;
        }

        // Only a first permission of STORAGE is supported, and it is requested as
        // WRITE_EXTERNAL_STORAGE. Any other permission throws.
        if (state.permissions[0] == Permission.STORAGE) {
			permissionManager.request(state.requestCode, new String[]{
					Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
        else {
            throw new RuntimeException("Unsupported permission " + state.permissions[0]);
        }
    }

    private Unit onPermissionRequested(PermissionRequest state) {
        requestStoragePermission(state);
		return null;
	}

    private void onRetryClicked(PermissionRequest state, DialogInterface dialog, int which) {
        // Retry requests again with the same request state.
        requestStoragePermission(state);
	}

	private static void ignoreCancel(DialogInterface dialog, int which) {
	}

    /**
     * Explains the need for storage access and offers a button that opens this app's system
     * settings. The settings result comes back under rc, for example 18 from the denial path of
     * code 123.
     */
    private void showStoragePermissionDialog(Integer rc) {
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
		String message = Strings.get("YoWindow needs an access to the Storage to restore the landscapes.");
		String rationale = Strings.get("Enable Storage access in YoWindow system settings.");
		message = message + " " + rationale;
        builder.setMessage(message);
        String buttonTitle = Strings.format("Open {0}", Strings.getAppName());
		builder.setPositiveButton(buttonTitle, (dialog, which) -> onOpenSettingsClicked(rc, dialog, which));
		builder.create().show();
	}

	private void onOpenSettingsClicked(Integer rc, DialogInterface dialog, int id) {
		Activity activity = requireActivity();
		Intent intent = PermissionUtil.createAppSettingsIntent(activity);
		startActivityForResult(intent, rc.intValue());
	}

    private void showPermissionRationale(PermissionRequest state) {
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        // The title is the translated "Landscapes". The message is the request's own text,
        // translated.
        String title = Strings.get(Strings.get("Landscapes"));
		builder.setMessage(Strings.get(state.message))
                .setCancelable(true)
                .setTitle(title);
		builder.setNegativeButton(Strings.get("Cancel"), (dialog, which) -> ignoreCancel(dialog, which));
		builder.setPositiveButton(Strings.get("Retry"), (dialog, which) -> onRetryClicked(state, dialog, which));
		builder.create().show();
    }

	private void onThumbnailReady(ThumbnailLoader.ReadyEvent event) {
		// event.index is the item's position in its row, and that row is found through the item's
		// category id.
		int index = event.index;
		LandscapeViewItem item = event.item;
		
		RecyclerView recyclerView = (RecyclerView) this.categoryLists.get(item.categoryId);
		// Rows not bound have no list to update. They load thumbnails when they bind.
		if (recyclerView == null) {
			AppLog.logFormat("LandscapeOrganizerFragment", "onThumbnailReady: list NOT found for %s", item.categoryId);
			return;
		}
		recyclerView.getAdapter().notifyItemChanged(index);
	}

    /**
     * Adapter for the outer list with one row per category. It holds its own copy of the
     * categories, refreshed by updateItems, and saves each row's horizontal scroll position when
     * the row is recycled.
     */
    private class CategoryAdapter extends RecyclerView.Adapter {
		private List categories;

		/**
		 * Inflated once and reused for every create-landscape holder.
		 */
		private View createLandscapeView;

		/**
		 * Inner list layout state keyed by category id. It is saved on recycle and restored on the
		 * next bind of that category.
		 */
		private final Map scrollStates = new HashMap();

		CategoryAdapter(List categories) {
			this.categories = categories;
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
			bindHolder((CategoryHolder) holder, position);
		}

		/**
		 * Banner holders are recorded by position. Holders reporting view type 0 are not bound
		 * further, and the create-landscape holder only refreshes itself.
		 */
		public void bindHolder(CategoryHolder holder, int position) {
            if (holder instanceof BannerViewHolder) {
				holders.put(position, (BannerViewHolder) holder);
            }

            if (holder.getViewType() == 0) {
				return;
			}
			if (holder instanceof CreateLandscapeViewHolder) {
				((CreateLandscapeViewHolder) holder).update();
				return;
			}
            if (holder instanceof CategoryViewHolder) {
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                String category = ((CategoryViewItem) categories.get(position)).id;
                // A saved scroll position is restored before bind, so the row reopens where it was
                // left.
                if (scrollStates.containsKey(category)) {
                    RecyclerView itemsList = categoryViewHolder.itemsList;
                    RecyclerView.LayoutManager lm = itemsList.getLayoutManager();
                    Objects.requireNonNull(lm);
                    lm.onRestoreInstanceState((Parcelable) scrollStates.get(category));
                }
            }

			if (holder instanceof CategoryListHolder) {
				CategoryListHolder categoryHolder = (CategoryListHolder) holder;
				categoryHolder.bind(position, (CategoryViewItem) categories.get(position));
			}
		}

		@Override
		public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (viewType == 4) {
                View view = inflater.inflate(LayoutIds.fillerItem, parent, false);
				return new FillerHolder(view, thumbnailSize);
            }
			if (viewType == 7) {
                if (createLandscapeView == null) {
                    createLandscapeView = inflater.inflate(LayoutIds.createLandscapeItem, parent, false);
                }
				CreateLandscapeViewHolder holder = new CreateLandscapeViewHolder(createLandscapeView, createLandscapeListener);
				holder.setActivity(new WeakReference<>(getActivity()));
				return holder;
            }
            if (viewType == 5) {
                View view = inflater.inflate(LayoutIds.randomItem, parent, false);
                return new RandomViewHolder(view, itemActions);
            }
            if (viewType == 6) {
                View view = inflater.inflate(R.layout.banner_category_view_item, parent, false);
                return new BannerViewHolder(view, adsController);
            }
            View view = inflater.inflate(R.layout.landscape_category_view_item, parent, false);
            return new CategoryViewHolder(view, viewType);
		}

		public void recycleHolder(CategoryHolder holder) {
			// Banner holders release their ad resources. Category rows store their inner layout
			// state under the category id held in their list's tag.
			if (holder instanceof BannerViewHolder) {
				BannerViewHolder adHolder = (BannerViewHolder) holder;
				adHolder.dispose();
            } else if (holder instanceof CategoryViewHolder) {
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                RecyclerView categoryView = categoryViewHolder.itemsList;
				RecyclerView.LayoutManager lm = categoryView.getLayoutManager();
                Objects.requireNonNull(lm);
                Parcelable scrollState = lm.onSaveInstanceState();
                scrollStates.put((String) categoryViewHolder.getTag(), scrollState);
            }
            super.onViewRecycled(holder);
		}

		@Override
		public void onViewRecycled(RecyclerView.ViewHolder holder) {
			recycleHolder((CategoryHolder) holder);
		}

		public int indexOfCategory(final String categoryId) {
            // Returns the category's position in the adapter copy, or a negative value when it is
            // absent.
            return ListUtil.indexOf(categories, new ListUtil.Predicate() {
                @Override
                protected boolean matches() {
                    return ((CategoryViewItem) item).id.equals(categoryId);
                }
            });
		}

		public void updateItems() {
            // After onDispose the view model is gone. The update is then reported and skipped.
            if (viewModel == null) {
				ErrorReporter.report(new IllegalStateException("View model destroyed already"));
                return;
            }
            List incoming = viewModel.getCategories().getValue();
            // Copies the list, so later changes to the view model's list are not seen until the
            // next update.
            List newList = new ArrayList(incoming.size());
            newList.addAll(incoming);
            AppLog.logFormat("LandscapeOrganizer::CategoryAdapter", "updateItems: categories before %d, after %d", categories.size(), incoming.size());
            categories = newList;
		}

		@Override
		public int getItemCount() {
            return categories.size();
		}

		@Override
		public long getItemId(int position) {
            // Each category supplies its own stable id, which the isolated ID mode keeps apart
            // from the footer's ids.
            return ((CategoryViewItem) categories.get(position)).getStableId();
		}

		/**
		 * Checks run in order: filler first, then the special ids, then rows == 0, which gives
		 * type 2 (grid). Anything else is type 1. For example, a filler category with id "banner"
		 * is still type 4.
		 */
		@Override
		public int getItemViewType(int position) {
			CategoryViewItem category = (CategoryViewItem) categories.get(position);
            int type = 1;
            if (category.isFiller) {
				type = 4;
            }
            else if (category.id.equals("current")) {
                type = 8;
            }
            else if (category.id.equals("create_landscape")) {
                type = 7;
            }
            else if (category.id.equals("random")) {
                type = 5;
            }
            else if (category.id.equals("banner")) {
                type = 6;
            }
            else if (category.rows == 0) {
                type = 2;
            }

            return type;
		}

    }

	/**
	 * Receives each banner index as a boxed Integer, as refreshBanner expects.
	 */
	private interface IndexCallback {
		void onResult(Object index);
	}

	/**
	 * A grid layout with predictive item animations turned off. It is used for two-row category
	 * rows.
	 */
	public static class YoGridLayoutManager extends GridLayoutManager {
		public YoGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
			super(context, attrs, defStyleAttr, defStyleRes);
		}

		public YoGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
			super(context, spanCount, orientation, reverseLayout);
		}

		@Override
		public boolean supportsPredictiveItemAnimations() {
			return false;
		}
	}

	/**
	 * Holder for a normal category row: a header with title, more arrow, new badge, action buttons
	 * and an optional link, above a horizontal inner list whose adapter is created once and reused
	 * across categories.
	 */
	private class CategoryViewHolder extends CategoryListHolder {

		/**
		 * The view type this holder was created for. A value of 2 gives a grid.
		 */
		private final int spanCount;

		private final View headerSection;
		private final TextView title;
		private final ImageView moreIcon;
		private final ImageView newIcon;
        private final CategoryActionsView actionsView;
		private final RecyclerView itemsList;

        private final TextView linkView;
        /**
         * Orientation when the holder was created, or when the action view was last reset. bind
         * compares it to detect rotation.
         */
        private int orientation;

		CategoryViewHolder(View itemView, int viewType) {
			super(itemView);

			Resources resources = itemView.getContext().getResources();
			orientation = resources.getConfiguration().orientation;
			linkView = itemView.findViewById(R.id.link);

			moreIcon = itemView.findViewById(R.id.more);
			moreIcon.setImageDrawable(arrowDrawable);

			newIcon = itemView.findViewById(R.id.iv_new);

			this.spanCount = viewType;
			headerSection = itemView.findViewById(R.id.header_section);
			title = itemView.findViewById(R.id.title);

            actionsView = itemView.findViewById(R.id.actions_container);

			itemsList = itemView.findViewById(R.id.list);

            RecyclerView.LayoutManager layoutManager;
            if (spanCount == 2) {
                layoutManager = new YoGridLayoutManager(itemView.getContext(), 2, RecyclerView.HORIZONTAL, false);
            }
            else {
                // On the first and last positions, returning the focused view keeps left and right
                // key presses inside the row.
                layoutManager = new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false) {
                    @Override
                    public View onInterceptFocusSearch(View focused, int direction) {
                        int position = getPosition(focused);
                        if (position == getItemCount() - 1 && direction == View.FOCUS_RIGHT) {
                            return focused;
                        }
                        else if (position == 0 && direction == View.FOCUS_LEFT) {
                            return focused;
                        }
                        else if (direction == View.FOCUS_UP || direction == View.FOCUS_DOWN) {
                            // prevent focus leaving the list vertically
                            return null;
                        }
                        else {
                            return super.onInterceptFocusSearch(focused, direction);
                        }
                    }
                };
            }

			itemsList.setLayoutManager(layoutManager);
			itemsList.setRecycledViewPool(recycledViewPool);
			itemsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                private int stateCode;

				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
					// While an inner row scrolls, the outer list's layout is frozen and unfrozen
					// when the row becomes idle. No change is made during a layout pass.
					if (!categoriesList.isComputingLayout()) {
						categoriesList.setLayoutFrozen(newState != RecyclerView.SCROLL_STATE_IDLE);
					}
                    // As in the outer list, the view model hears once each time a drag begins.
                    if (stateCode == newState) return;
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
						viewModel.onItemsScrollStarted();
					}
                    stateCode = newState;
                }
            });
        }
		
		@Override
        public int getViewType() {
            return spanCount;
        }

		@Override
		public void bind(int position, final CategoryViewItem category) {
            // After a rotation, only rows with actions reset their action layout, and only they
            // record the new orientation.
            int newOrientation = requireContext().getResources().getConfiguration().orientation;
            boolean rotated = orientation != newOrientation;

			if (rotated && category.hasActions) {
				actionsView.resetLayout();
                orientation = newOrientation;
			}

			// Debug builds label the "author" row with the storage backend in use.
			String suffix = "";
			if (BuildFlags.showDebugInfo && category.id.equals("author")) {
                suffix = (YoModel.INSTANCE.getLandscapeDiskRepository() instanceof LandscapeSafRepository) ? " (SAF)" : " (FILES)";
            }
			title.setText(Strings.get(category.title + suffix));

			// The more arrow and header click appear only when the category has more items, off TV
			// devices, and outside select mode.
			boolean showMoreSign = category.hasMore && !DeviceInfo.isTv && !LandscapeOrganizerFragment.this.viewModel.getParams().isSelectMode;
            ViewUtils.setVisible(moreIcon, showMoreSign);
            if (showMoreSign) {
                headerSection.setOnClickListener((view) -> onHeaderClicked(category, view));
            }
            else {
                headerSection.setOnClickListener(null);
            }

			newIcon.setVisibility(category.isNew ? View.VISIBLE : View.GONE);

			// Actions are hidden explicitly only when they were visible, so a row recycled from a
			// category with actions clears them.
			boolean wasActionsViewVisible = ViewUtils.isVisible(actionsView);
			ViewUtils.setVisible(actionsView, category.hasActions);

            if (category.hasActions) {
                actionsView.bind(position, category, categoryActions);
				actionsView.onEdit = () -> onEditAction();
			}
            else if (wasActionsViewVisible) {
                actionsView.hideActions();
			}
			
			linkView.setVisibility(category.hasLink ? View.VISIBLE : View.GONE);
			if (category.hasLink) {
				String linkText = Strings.get("Create high quality landscapes");
				SpannableString link = new SpannableString(linkText);
				link.setSpan(new UnderlineSpan(), 0, link.length(), 0);
				linkView.setText(link);

                linkView.setOnClickListener((view) -> onLinkClicked(view));
            }

			// The list's tag holds the id of the category last bound here. It tells a rebind of
			// the same category from reuse for a different one.
			String prevCategoryId = (String) itemsList.getTag();
			itemsList.setTag(category.id);
			// First bind creates the adapter and registers the list. The same category is diffed.
			// A different category replaces the adapter's data and registers the list under the
			// new id.
			if (itemsList.getAdapter() == null) {
				CategoryItemsAdapter adapter = new CategoryItemsAdapter(category);
				categoryLists.put(category.id, itemsList);
				itemsList.setAdapter(adapter);
            }
            else if (category.id.equals(prevCategoryId)) {
                // the very same category
				((CategoryItemsAdapter) itemsList.getAdapter()).updateCategory(category);
            }
            else {
                categoryLists.put(category.id, itemsList);
                ((CategoryItemsAdapter) itemsList.getAdapter()).replaceCategory(category);
            }
			itemsList.setItemAnimator(null);
			// Completes a stored scroll request once the target row's list exists, and only once.
			if (!scrollPending && scrollState != null && category.id.equals(scrollState.categoryId)) {
				scrollPending = true;
				scrollToItem(position, scrollState.itemIndex);
			}
		}

        private void onHeaderClicked(final CategoryViewItem category, View view) {
			onHeaderClicked(category);
		}

		private void onLinkClicked(View view) {
			viewModel.onLinkClick();
		}

        private void onHeaderClicked(CategoryViewItem category) {
            viewModel.onCategoryHeaderClick(category);
		}

		/**
		 * Returns the id of the category currently bound, as read by recycleHolder.
		 */
		public Object getTag() {
			return itemsList.getTag();
		}

        private Unit onEditAction() {
            // Records the edit button so onResume can enable it again.
            pendingViews.add(actionsView.getEdit());
            return null;
        }

    }

	/**
	 * Adapter for one row's items. Promo items use view type 1 and a filler-style view, and all
	 * others use type 0 and the normal landscape item layout.
	 */
	private class CategoryItemsAdapter extends RecyclerView.Adapter {

        private CategoryViewItem category;

        private final int normalViewType = 0;
		private final int promoViewType = 1;

		CategoryItemsAdapter(CategoryViewItem category) {
			this.category = category;
		}

		@Override
		public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == promoViewType) {
				View view = FillerHolder.Companion.createView(thumbnailSize, parent);
				return new PromoItemHolder(view, createThumbnailListener());
			}

			Context context = parent.getContext();
        	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(LayoutIds.landscapeItem, parent, false);
			
			// Thumbnail and item are both thumbnailSize wide, and the thumbnail is square. On TV
			// the item can take focus in touch mode so D-pad navigation works.
			View imageView = view.findViewById(ViewIds.thumbnail);
			ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
			imageParams.width = thumbnailSize;
			imageParams.height = thumbnailSize;
			view.getLayoutParams().width = thumbnailSize;

            if (DeviceInfo.isTv) {
                view.setFocusableInTouchMode(true);
            }
			
			ItemViewHolder holder = new ItemViewHolder(view, createThumbnailListener());
			holder.setPlaceholder(placeholderDrawable);
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItem((ItemHolder) holder, position);
		}

		@Override
		public int getItemCount() {
            return category.items.size();
		}

		@Override
		public int getItemViewType(int position) {
			if (category.items.get(position).isPromo) {
				return promoViewType;
			}
			return normalViewType;
		}

		public void bindItem(ItemHolder holder, int position) {
            holder.bindItem(position, category, category.items.get(position));
		}
		
		/**
		 * Replaces the data and rebinds everything, used when the list now shows another category.
		 */
		public void replaceCategory(CategoryViewItem category) {
			this.category = category;
			notifyDataSetChanged();
		}

        public void updateCategory(CategoryViewItem category) {
			// The diff is computed against the old category before the swap, then dispatched, so
			// only changed items rebind.
			DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new CategoryDiffCallback(this.category, category));
			this.category = category;
			diff.dispatchUpdatesTo(this);
        }

    }

	private ItemListener createThumbnailListener() {
		// Creates the listener once, then returns it for every holder.
		if (thumbnailListener == null) {
			thumbnailListener = newThumbnailListener();
		}
		return thumbnailListener;
	}

	private ItemListener newThumbnailListener() {
		return new ItemListener() {

			@Override
			public void onItemClick(int position, LandscapeViewItem item) {
                // Ignores clicks that arrive while the fragment is not visible.
                if (!isVisible()) return;
                LandscapeOrganizerFragment.this.viewModel.onItemClick(position, item);
			}

			@Override
			public void onItemAction(LandscapeViewItem item) {
				LandscapeOrganizerFragment.this.viewModel.onItemAction(item);
			}

			@Override
			public void onLoadThumbnail(int position, LandscapeViewItem item, ImageView iv) {
                // Thumbnail loads go to the preview loader, whose ready event later rebinds the
                // item.
                LandscapeOrganizerFragment.this.previewLoader.requestThumbnail(position, item, iv);
			}

			@Override
			public boolean onItemLongClick(int position, LandscapeViewItem item) {
				return LandscapeOrganizerFragment.this.viewModel.onItemLongClick(position, item);
			}

		};
	}

    /**
     * Callbacks for the create-landscape row. It shows at most one showcase at a time and forwards
     * create choices to the view model.
     */
    private final CreateLandscapeListener createLandscapeListener = new CreateLandscapeListener() {

        @Override
        public void showShowcase(View view) {
            // A second showcase request is ignored while one is shown.
            if (showcaseView != null) return;

            showcaseView = Showcases.create(requireActivity(), view, () -> onShowcaseDismissed());
			showcaseView.show(requireActivity());
        }

        @Override
        public void onCreateFromPhoto() {
            viewModel.onCreateFromPhoto();
        }

        @Override
        public void hideShowcase() {
			if (showcaseView != null) {
				showcaseView.hide();
			}
        }

        @Override
        public CreateSectionState getSectionState() {
            return viewModel.getCreateSectionState().getValue();
        }

        @Override
        public void onCreateFromCamera() {
            viewModel.onCreateFromCamera();
        }

        @Override
        public void onCreateFromGallery() {
            viewModel.onCreateFromGallery();
        }

        private Unit onShowcaseDismissed() {
            // The showcase can be dismissed after the view model is disposed, so it is checked
            // before use. The field is cleared either way.
            if (viewModel != null) {
				viewModel.onShowcaseDismissed();
			}
            showcaseView = null;
            return null;
        }

    };

	private Unit onAdsDismissed() {
        // A dismissed reward flow goes to the view model, which decides how the pick ends.
        viewModel.onRewardDismissed();
		return null;
	}

	private Unit onAdsRewarded(Boolean loadingVisible) {
        // Rewarded-ad progress is shown or hidden through the normal loading state.
        handleLoadingState(LoadingState.Companion.fromBoolean(loadingVisible));
		return null;
	}

    private void onShareTaskFinished(ShareTask task, Event event) {
        // A finished task with no intent launches nothing.
        Intent intent = task.getIntent();
        if (intent != null) {
            startActivityForResult(intent, 17);
        }
	}

    private void launchIntentForResult(ShareTask task, LandscapeAction action, Event event) {
        Intent intent = task.getIntent();
        // Uses the action's own request code, so the result reaches onActivityResult under that
        // code, for example 6.
        if (intent != null) {
            startActivityForResult(intent, action.requestCode);
        }
	}
}
