/*
 * Shows a list of Word rows in a RecyclerView, each with its image, translation, phonetic text,
 * favourite star and audio button, and handles taps on those controls. For each row,
 * onBindViewHolder reads the favourite flag from DatabaseUtils. It loads the picture with Picasso
 * from the local voice folder or a remote URL, with a 1500 ms fallback to a default image. Content
 * stays locked unless the word is unlocked or a premium or purchase flag is set. The star either
 * deletes the word (EduBank mode) or toggles it in the local database and in a per-user Firestore
 * document, then rebinds every row. The audio button plays a file through one shared MediaPlayer,
 * guarded by isAudioPlaying.
 */
package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ld.lang.utils.ApiClient;
import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.EditWordDialog;
import com.seltavik.ld.lang.activity.NewUpgradeActivity;
import com.seltavik.ld.lang.activity.SelectionDialogEmailID;
import com.seltavik.ld.lang.activity.WordsActivity;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.FavouriteEntry;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.DatabaseUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The adapter keeps the caller's list reference and writes into its Word objects (isFav,
 * unlocked); in EduBank mode it also removes entries from that same list, so the caller sees those
 * changes.
 */
public final class WordAdapter2 extends RecyclerView.Adapter<WordAdapter2.WordViewHolder> {

	/**
	 * The Class WordViewHolder.
	 */
	public final class WordViewHolder extends RecyclerView.ViewHolder {

		/** The title container. */
		private LinearLayout titleContainer;
		/** The word text. */
		private TextView wordText;
		/** The rendering text. */
		private TextView renderingText;
		/** The phonetic text. */
		private TextView phoneticText;
		/** The rating button. */
		ImageView ratingButton;

		/** The audio. */
		private Button audioButton;
		/** The profile image. */
		ImageView profileImage;

		/** The edit btn. */
		private ImageView editButton;

		/**
		 * Instantiates a new word view holder.
		 *
		 * @param view
		 *            the view
		 */
		public WordViewHolder(View view) {
			// The views are looked up once per holder so every later bind reuses them;
			// findViewById returns null if list_item_words lacks one of these ids, and binding
			// would then fail on that field.
			super(view);
			titleContainer = (LinearLayout) view.findViewById(R.id.rl_item_titles);
			wordText = (TextView) view.findViewById(R.id.tv_word);
			renderingText = (TextView) view.findViewById(R.id.tv_rendring);
			phoneticText = (TextView) view.findViewById(R.id.tv_phonetic);
			editButton = (ImageView) view.findViewById(R.id.btn_edit);
			audioButton = (Button) view.findViewById(R.id.btn_audio);
			ratingButton = (ImageView) view.findViewById(R.id.btn_rating);
			profileImage = (ImageView) view.findViewById(R.id.profile_image);
		}
	}

	/**
	 * The click handlers cast this to Activity and FragmentActivity, and to WordsActivity when the
	 * EduBank list empties, so those paths throw ClassCastException if a plain Context is passed.
	 */
	Context context;

	/** The words. */
	ArrayList<Word> words;

	/** The image dir. */
	private String voiceDir;

	/**
	 * Created from the context in the constructor and used only by onCreateViewHolder.
	 */
	private LayoutInflater inflater;
	/**
	 * Passed on to EditWordDialog and to DatabaseUtils.addToEduBank.
	 */
	public int languageId;

	/** The prefs. */
	SharedPreferences prefs;
	/** The prefs editor. */
	SharedPreferences.Editor prefsEditor;

	/** The fav counter. */
	public int favCounter;

	/** The is downloaded. */
	public boolean isDownloaded;

	/** The is audio playing. */
	public boolean isAudioPlaying = false;

	/** The media player. */
	MediaPlayer mediaPlayer;

	/** The is from favourite. */
	public boolean isFromFavourite = false;

	/** The is edu bank. */
	public boolean isEduBank = false;

	/** The homeactivity. */
	private ActionBarHomeActivity homeActivity;

	// HashMap for Label_Meaning
	/** The label map. */
	HashMap<String, String> labels;

	/** The messages. */
	HashMap<String, String> messages;

	/** The selected position. */
	private int selectedPosition = -1;

	/** The cache. */
	private HashMap cache = new HashMap();

	/** The placeholder bitmap. */
	private Bitmap placeholderBitmap;

	/** The current bitmap. */
	private Bitmap currentBitmap;

	/** The is target purchased. */
	private boolean targetPurchased = false;

	/** The is premium. */
	public boolean isPremium;
	// Firebase Firestore
	/** The firestore. */
	com.google.firebase.firestore.FirebaseFirestore firestore;
	/** The dialog. */
	AlertDialog dialog;
	/** The show lock dialog. */
	boolean showLockDialog = true;

	/**
	 * Instantiates a new word adapter2.
	 *
	 * @param items            the items
	 * @param context the context
	 * @param isFromFavouriteFlag             the is from favourite flag
	 * @param languageId the language id
	 * @param isEduBank            the is edu bank
	 * @param labels the labels
	 * @param isTargetPurchased             the is target purchased
	 * @param showLockDialog             the show lock dialog
	 */
	public WordAdapter2(ArrayList<Word> items, Context context,
			boolean isFromFavouriteFlag, int languageId, boolean isEduBank,
			HashMap<String, String> labels, boolean isTargetPurchased,
			boolean showLockDialog) {
		this.words = items;
		this.context = context;
		this.languageId = languageId;
		this.isFromFavourite = isFromFavouriteFlag;
		this.isEduBank = isEduBank;
		this.showLockDialog = showLockDialog;
		this.labels = labels;
		// isPremium is read once here, so a later change to the stored flag only takes effect in a
		// newly built adapter.
		prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref",
				Context.MODE_PRIVATE);
		isPremium = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref",
				Context.MODE_PRIVATE)
				.getBoolean("isPremium", false);
		// Images and audio are both looked up under this folder; for example an extractionPath of
		// "/files/pkg/" gives "/files/pkg/voice/". With no stored path it is the relative
		// "voice/".
		voiceDir = prefs.getString("extractionPath", "") + "voice/";
		inflater = LayoutInflater.from(context);
		cache = new HashMap();
		placeholderBitmap = null;
		homeActivity = new ActionBarHomeActivity();
		// Three flags can unlock words at bind time: isPremium, this constructor argument, and the
		// stored "isTargetPurchased" copied into targetPurchased below. Any one of them unlocks
		// every bound word.
		this.isTargetPurchased = isTargetPurchased;
		if (prefs.getBoolean("isTargetPurchased", false) == true) {
			targetPurchased = true;
		}

		// The EduBank and sign-in dialogs take their texts from this map, while the lock dialogs
		// and toasts use the labels map passed in.
		messages = ActionBarHomeActivity.loadStringMap();
	}

	/** The visited. */
	boolean[] visited = new boolean[100];

	/**
	 * Clear cache.
	 */
	public void clearCache() {
		// Replacing the map and notifying forces every row to rebind, which also re-reads each
		// word's favourite state from the database.
		cache = new HashMap();
		notifyDataSetChanged();
	}

	Boolean falseFlag = false;
	/**
	 * This field is declared after the constructor but field initializers run before the
	 * constructor body, so the value assigned in the constructor is the one that stays.
	 */
	boolean isTargetPurchased = false;

	/**
	 * The int argument is the view type, not a position; every row uses the same list_item_words
	 * layout.
	 */
	@Override
	public WordViewHolder onCreateViewHolder(ViewGroup viewGroup, final int pos) {
		View v = inflater.inflate(R.layout.list_item_words, viewGroup, false);
		WordViewHolder vh = new WordViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(final WordViewHolder holder, final int pos) {
		System.out.println("directory of image dir : " + voiceDir);
		holder.profileImage.setVisibility(View.VISIBLE);
		// prefsEditor is replaced on every bind and used by the click handlers, so a tap writes
		// through the editor of the most recent bind.
		prefsEditor = prefs.edit();
		int wId = words.get(pos).wordId;
		// The database is initialised before the query; the favourite flag is read fresh on every
		// bind and then copied into Word.isFav below.
		DatabaseUtils.init(context);
		isDownloaded = DatabaseUtils.isFavourite(wId);
		holder.titleContainer.setBackgroundResource(R.color.white);
		if (currentBitmap != null) {
			currentBitmap = null;
		}

		// Clearing the bitmap first stops a recycled holder from showing the previous row's
		// picture while the new load is running.
		holder.profileImage.setImageBitmap(null);
		if (words.get(pos).imageName != null
				&& !(words.get(pos).imageName.toString().equalsIgnoreCase(""))) {
			// The local copy under voiceDir is preferred; the remote path is used only when that
			// file does not exist.
			final File imageFile = new File(voiceDir + words.get(pos).imageName);
			// A one-element array lets the two Picasso callbacks and the delayed runnable share a
			// mutable flag that belongs to this bind only.
			final boolean[] rowLoaded = {false};
			if (imageFile.exists()) {
				// Every request is tagged "WordImages".
				com.squareup.picasso.Picasso.get().load(imageFile)
						.tag("WordImages")
						// or use .memoryPolicy(NO_CACHE) if there is frequent
						// update in same image path in data base
						.into(holder.profileImage, new com.squareup.picasso.Callback() {
							// Success and failure both mark this row as loaded, so the 1500 ms
							// fallback below only replaces this row's image when neither callback
							// has run yet.
							@Override
							public void onSuccess() {
								// Re-enabling matters because an earlier error or the timeout may
								// have disabled this recycled view.
								rowLoaded[0] = true;
								holder.profileImage.setEnabled(true);
							}

							@Override
							public void onError(Exception e) {
								// On failure the default image is shown and the view is disabled,
								// so its click listener does not fire.
								rowLoaded[0] = true;
								holder.profileImage
										.setImageResource(R.drawable.default_image);
								holder.profileImage.setEnabled(false);
							}
						});

			} else {
				// Spaces in the image name are escaped before the URL is built, e.g. "red
				// apple.png" becomes "red%20apple.png"; the result then goes through
				// ApiClient.route.
				String url = ApiClient.route("https://storage.googleapis.com/example-bucket/"
						+ words.get(pos).imageName.replaceAll(" ", "%20"));
				System.out.println("url :" + url);
				com.squareup.picasso.Picasso.get().load(url)
						.tag("WordImages")
						// or use .memoryPolicy(NO_CACHE) if there is frequent
						// update in same image path in data base
						.into(holder.profileImage, new com.squareup.picasso.Callback() {
							@Override
							public void onSuccess() {
								rowLoaded[0] = true;
								holder.profileImage.setEnabled(true);
							}

							@Override
							public void onError(Exception e) {
								rowLoaded[0] = true;
								holder.profileImage
										.setImageResource(R.drawable.default_image);
								holder.profileImage.setEnabled(false);
							}
						});
			}
			// Fall back to the default image if loading has not finished in time
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Log.d("Handler", "Running Handler");
					// The position check skips the fallback when the holder was recycled for
					// another row during the 1500 ms, so a newer row's image is not overwritten.
					if (!rowLoaded[0] && holder.getAdapterPosition() == pos) {
						// Only this row's request is cancelled. The row then shows
						// the default image and is disabled, so taps do nothing until a rebind
						// enables it again.
						com.squareup.picasso.Picasso.get().cancelRequest(holder.profileImage);
						holder.profileImage
								.setImageResource(R.drawable.default_image);
						holder.profileImage.setEnabled(false);
					}
				}
			}, 1500);

			// The image listener is attached only when the word has an image name; otherwise the
			// view is disabled below and shows the default picture.
			holder.profileImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the image rebinds every row, which starts the load again for all
					// visible rows, not just the tapped one.
					notifyDataSetChanged();
					// The loaded picture opens in the fullscreen view, once at a time
					// ("sp_image_loaded" is cleared when it closes and when the list is set up).
					if (!prefs.getBoolean("sp_image_loaded", false)) {
						prefs.edit().putBoolean("sp_image_loaded", true).apply();
						Bundle bundle = new Bundle();
						// The dialog gets a one-element list holding the image name under the
						// "image" key.
						bundle.putStringArrayList("image", new ArrayList<String>(Arrays.asList(words.get(pos).imageName)));
						FullscreenImageDialog dialog = new FullscreenImageDialog();
						dialog.setArguments(bundle);
						// Showing the dialog needs the context to be a FragmentActivity.
						dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "image");
					}
				}
			});
		} else {
			// A word with a null or empty image name gets the default picture and a disabled view.
			holder.profileImage.setImageResource(R.drawable.default_image);
			holder.profileImage.setEnabled(false);
		}
		words.get(pos).isFav = isDownloaded ? true
				: false;
		final Word item = words.get(pos);
		holder.wordText.setText(item.wordName);
		// The unlock is written into the Word itself, so it stays in effect for that object in
		// later binds and in the audio click handler.
		if (isPremium || isTargetPurchased || targetPurchased) {
			item.unlocked = 1;
		}
		// EduBank mode always shows the full content; outside it, a locked word shows "..."
		// placeholders and a lock icon in place of the audio icon.
		if (!isEduBank && item.unlocked != 1) {
			holder.renderingText.setText("...");
			holder.phoneticText.setText("...");
			holder.audioButton.setBackgroundResource(R.drawable.ic_lock);
		} else {
			holder.audioButton.setBackgroundResource(R.drawable.ic_audio_new);
			// The phonetic field shows targetSample, and the rendering field shows targetWord
			// through the helper that applies the extra font.
			holder.phoneticText.setText(item.targetSample);
			ActionBarHomeActivity.setTextWithExtraFont(context, holder.renderingText,
					item.targetWord);
		}

		holder.editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The extras are keyed by literal strings, including the space in "word id"; the
				// receiving screen must read the same keys.
				Intent intent = new Intent(context, EditWordDialog.class);
				intent.putExtra("languageId", languageId);
				intent.putExtra("wordName", item.wordName);
				intent.putExtra("imageName", item.imageName);
				intent.putExtra("word id", item.wordId);
				// Request code 805 is the one WordsActivity counts edit contributions under.
				((Activity) context).startActivityForResult(intent, 805);
			}
		});

		// The star shows the isFav value just copied from the database.
		if (words.get(pos).isFav == true) {
			holder.ratingButton.setImageResource(R.drawable.favourite_on);
		} else {
			holder.ratingButton.setImageResource(R.drawable.favourite_off);
		}
		holder.ratingButton.setOnClickListener( new View.OnClickListener() {			
			@Override
			public void onClick(View v) {

				// In EduBank mode the star removes the word after confirmation. Otherwise an
				// unlocked word is toggled as a favourite and a locked word leads to the upgrade
				// flow.
				if (isEduBank) {
					AlertDialog.Builder alert = new AlertDialog.Builder(context);
					alert.setMessage(messages.get("msgDeleteWordFromEduBank"))
							.setPositiveButton(messages.get("lblYesAlert"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// The order is: Firestore delete (only when a user is
											// signed in), then local removal, then removal from
											// the list and a full rebind.
											dialog.cancel();
                                        	String UuId = null;
											if (FirebaseAuth.getInstance().getCurrentUser() != null) {
												UuId =  FirebaseAuth.getInstance().getCurrentUser().getUid();
											}

                                        	if (UuId != null) {
											    String fgh= String.valueOf(UuId);
											    if (firestore == null) {
													firestore = com.google.firebase.firestore.FirebaseFirestore.getInstance();
												}
												// The document path is
												// user_contribution/language/user_collection/{uid}/favourite_collection/language_{wordId};
												// for wordId 42 the document is "language_42". The
												// listeners are tied to the activity and do nothing,
												// so the result is ignored.
												firestore
												.collection("user_contribution")
												.document("language")
												.collection("user_collection")
												.document(fgh)
												.collection("favourite_collection")
												.document("language_" + item.wordId)
												.delete()
												.addOnSuccessListener((Activity) context,
														new OnSuccessListener<Void>() {
															@Override
															public void onSuccess(
																	Void aVoid) {
															}
														})
												.addOnFailureListener((Activity) context,
														new OnFailureListener() {
															@Override
															public void onFailure(
																	Exception e) {
															}
														});
											}

											// The local removal runs right away and does not wait
											// for the Firestore delete.
											DatabaseUtils.init(context);
											DatabaseUtils.removeFavourite(item.wordId);

											if (words.get(pos).isFav == true) {
												words.get(pos).isFav = false;
												holder.ratingButton
														.setImageResource(R.drawable.favourite_off);
											}
											// pos is captured when the row is bound. It is only
											// correct if no other removal has moved the list since
											// then. In EduBank mode the adapter is hosted by
											// WordsActivity, which closes when the list becomes
											// empty.
											words.remove(pos);
											// clearCache calls notifyDataSetChanged, so the
											// remaining rows rebind with their new positions.
											clearCache();
											// An empty list closes the hosting screen, which
											// requires the context to be a WordsActivity.
											if (words.size() == 0) {
												((WordsActivity) context).finish();
											}
										}
									});
					alert.setNegativeButton(messages.get("lblNoAlert"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Action for 'NO' Button
									dialog.cancel();
								}
							});
					// The confirmation cannot be dismissed by tapping outside it; one of the two
					// buttons must be chosen.
					alert.setCancelable(false);
					alert.show();

				} else if (item.unlocked == 1) {

					// The sign-in prompt appears only while "first_time_click_edubank" is still
					// true, and the flag is cleared as soon as it shows. The dialog does not
					// block, so the add or remove below runs straight away either way.
					if (FirebaseAuth.getInstance().getCurrentUser() == null) {
						// Ask for sign-in the first time Edu Bank is used
						if (prefs.getBoolean("first_time_click_edubank", true)) {
							prefsEditor.putBoolean("first_time_click_edubank",
									false).apply();
							AlertDialog.Builder alert = new AlertDialog.Builder(
									context);
							alert.setMessage(messages
									.get("lblMsgEduBankClickFirstTime"))
									.setNegativeButton(
											messages.get("lblLater"),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
													prefsEditor
															.putBoolean(
																	"first_time_click_edubank",
																	false)
															.apply();
												}
											})
									.setPositiveButton(
											messages.get("lblSignIn"),
											new DialogInterface.OnClickListener() {
												public void onClick(
														final DialogInterface dialog,
														int id) {
													dialog.dismiss();
													Intent LaunchSignInActivity = new Intent(
															context,
															SelectionDialogEmailID.class);
													LaunchSignInActivity
															.putExtra(
																	"launchedFromPage",
																	"WordAdapter2ContributeAlert");
													((Activity) context)
															.startActivityForResult(
																	LaunchSignInActivity,
																	11);
												}
											});

							alert.show();
						}
					}

					// Add to Edu Bank, or take a favourite word out of it
					if (words.get(pos).isFav == true) {
						// A favourite word is removed locally. Otherwise it is added with a final
						// argument of 1 when signed in and 0 when not, using the stored "dbName"
						// or the default name.
						DatabaseUtils.init(context);
						DatabaseUtils.removeFavourite(item.wordId);
					} else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
						DatabaseUtils.init(context);
						DatabaseUtils.addToEduBank(languageId, item.wordId, prefs
										.getString("dbName",
												"pkg_iLP_ldprodlangpkg"), 1);
					} else {
						DatabaseUtils.init(context);
						DatabaseUtils.addToEduBank(languageId, item.wordId, prefs
										.getString("dbName",
												"pkg_iLP_ldprodlangpkg"), 0);
					}
					// add word to fav
					if (words.get(pos).isFav == true) {

						// isFav has not changed since the check above, so this branch mirrors the
						// local removal and also deletes the Firestore copy when signed in.
						words.get(pos).isFav = false;
						holder.ratingButton
								.setImageResource(R.drawable.favourite_off);
						String UuId = null;
						if (FirebaseAuth.getInstance().getCurrentUser() != null) {
							UuId =  FirebaseAuth.getInstance().getCurrentUser().getUid();
						}

						if (UuId != null) {
						    String fgh= String.valueOf(UuId);
							if (firestore == null) {
								firestore = com.google.firebase.firestore.FirebaseFirestore.getInstance();
							}
							firestore
							.collection("user_contribution")
							.document("language")
							.collection("user_collection")
							.document(fgh)
							.collection("favourite_collection")
							.document("language_" + item.wordId)
							.delete()
							.addOnSuccessListener((Activity) context,
									new OnSuccessListener<Void>() {
										@Override
										public void onSuccess(Void aVoid) {
										}
									})
							.addOnFailureListener((Activity) context,
									new OnFailureListener() {
										@Override
										public void onFailure(
												Exception e) {
										}
									});
						}

					} else {
						// When the word was not a favourite, a success toast is shown, the star is
						// set, and the word is written to Firestore if a user is signed in.
						Toast.makeText(context,
								labels.get("msgFavoriteSuccessfulAlert"),
								Toast.LENGTH_SHORT).show();
						words.get(pos).isFav = true;
						holder.ratingButton
								.setImageResource(R.drawable.favourite_on);

						final int favWordId = item.wordId;
						String favWordName = item.wordName;
						String folderName = "language";
						String photoUrl = item.imageName;

						String UuId = null;
						if (FirebaseAuth.getInstance().getCurrentUser() != null) {
							UuId =  FirebaseAuth.getInstance().getCurrentUser().getUid();
						}

						if (UuId != null) {
							if (firestore == null) {
								firestore = com.google.firebase.firestore.FirebaseFirestore.getInstance();
							}
						    String fgh= String.valueOf(UuId);
							// The document id comes from the word id, so adding the same word
							// again overwrites the same Firestore document instead of creating a
							// second one.
							Map<String, Object> lDataSnippetMap = new FavouriteEntry(
									favWordId, favWordName, folderName,
									photoUrl, "127", "Speak Turkish").toMap();
							firestore
									.collection("user_contribution")
									.document("language")
									.collection("user_collection").document(fgh)
									.collection("favourite_collection")
									.document("language_" + favWordId)
									.set(lDataSnippetMap)
									.addOnSuccessListener((Activity) context,
											new OnSuccessListener<Void>() {
												@Override
												public void onSuccess(
														Void aVoid) {
												}
											})
									.addOnFailureListener((Activity) context,
											new OnFailureListener() {
												@Override
												public void onFailure(
														Exception e) {
												}
											});
						}

						// favCounter is loaded from "counter_for_fav", and apply commits whatever
						// is pending on the shared editor.
						favCounter = prefs.getInt("counter_for_fav", 0);
						prefsEditor.apply();

					}
				} else {

					// A locked word either opens the lock dialog or, when showLockDialog is false,
					// goes straight to the upgrade screen with "Locked Word".
					if (showLockDialog) {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								context);
						// Any "@" is stripped from the message text before it is shown.
						alert.setCancelable(true)
								.setTitle(labels.get("lblLockedContent"))
								.setMessage(
										labels.get(
												"msgLockedContentwithWatchVideo")
												.replaceAll("@", ""))
								.setPositiveButton(labels.get("lblBePro"),
										new DialogInterface.OnClickListener() {

											public void onClick(
													final DialogInterface dialog,
													int id) {
												dialog.dismiss();
												// The static flag is set before the upgrade screen
												// starts, so that screen sees it on launch.
												ActionBarHomeActivity.isUpgradePageOpened = true;
												// upgrade page page
												Intent ci = new Intent(
														context,
														NewUpgradeActivity.class);
												ci.putExtra("fromPage",
														"section");
												context.startActivity(ci);
											}
										});
						alert.setNegativeButton(
								labels.get("lblWatchNow").replaceAll("@", ""),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										ActionBarHomeActivity.isWatchVideoClicked = true;
										String youtubeUrl = labels
												.get("regYouTubeURL");
										// A null or empty "regYouTubeURL" label shows a toast
										// instead of opening a viewer.
										if (youtubeUrl != null
												&& youtubeUrl.length() > 0) {
											Uri ytVideoUrl = Uri.parse(youtubeUrl);
											Intent intent = new Intent(
													Intent.ACTION_VIEW,
													ytVideoUrl);
											context.startActivity(intent);
										} else {
											AppHelper
													.showToast(
															context,
															labels.get("regYouTubeURL"));
										}
									}
								});
						// The buttons exist only once the dialog is shown, so they are looked up
						// after show. button1 is the positive button and button2 the negative one.
						// Clearing the transformation method makes their labels appear as written,
						// not transformed (for example into capitals).
						dialog = alert.show();

						Button btnNoAlert = (Button) dialog
								.findViewById(android.R.id.button1);
						btnNoAlert
								.setTransformationMethod(null);
						Button btnYesAlert = (Button) dialog
								.findViewById(android.R.id.button2);
						btnYesAlert
								.setTransformationMethod(null);
						dialog.show();
					} else {
						// Both static flags are set before the upgrade screen opens, just as the
						// two dialog buttons would set them one at a time.
						ActionBarHomeActivity.isUpgradePageOpened = true;
						ActionBarHomeActivity.isWatchVideoClicked = true;
						Intent ci = new Intent(context, NewUpgradeActivity.class);
						ci.putExtra("fromPage", "Locked Word");
						context.startActivity(ci);
					}
				}
				// Every branch ends with a full rebind, which re-reads each row's favourite state
				// from the database and refreshes the stars.
				notifyDataSetChanged();
			}
		});

		holder.audioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// This is the same lock rule used at bind time; the return stops a locked word
				// from reaching playback.
				if (!isEduBank && item.unlocked != 1) {
					if (showLockDialog) {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								context);
						alert.setCancelable(true)
								.setTitle(labels.get("lblLockedContent"))
								.setMessage(
										labels.get(
												"msgLockedContentwithWatchVideo")
												.replaceAll("@", ""))

								.setPositiveButton(labels.get("lblBePro"),
										new DialogInterface.OnClickListener() {

											public void onClick(
													final DialogInterface dialog,
													int id) {
												dialog.dismiss();
												ActionBarHomeActivity.isUpgradePageOpened = true;
												// upgrade page page
												Intent ci = new Intent(
														context,
														NewUpgradeActivity.class);
												ci.putExtra("fromPage",
														"section");
												context.startActivity(ci);

											}
										});
						alert.setNegativeButton(
								labels.get("lblWatchNow").replaceAll("@", ""),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										ActionBarHomeActivity.isWatchVideoClicked = true;
										String youtubeUrl = labels
												.get("regYouTubeURL");
										if (youtubeUrl != null
												&& youtubeUrl.length() > 0) {
											Uri ytVideoUrl = Uri.parse(youtubeUrl);
											Intent intent = new Intent(
													Intent.ACTION_VIEW,
													ytVideoUrl);
											context.startActivity(intent);
										} else {
											AppHelper
													.showToast(
															context,
															labels.get("regYouTubeURL"));
										}
									}
								});
						dialog = alert.show();

						Button btnNoAlert = (Button) dialog
								.findViewById(android.R.id.button1);
						btnNoAlert
								.setTransformationMethod(null);
						Button btnYesAlert = (Button) dialog
								.findViewById(android.R.id.button2);
						btnYesAlert
								.setTransformationMethod(null);
						dialog.show();
					} else {
						ActionBarHomeActivity.isUpgradePageOpened = true;
						ActionBarHomeActivity.isWatchVideoClicked = true;
						Intent ci = new Intent(context, NewUpgradeActivity.class);
						ci.putExtra("fromPage", "Locked Word");
						context.startActivity(ci);
					}
					return;
				}

				// Nothing happens while a language download is pending.
				if (!AppHelper.isDownloadPending) {

					// Only one clip plays at a time; a tap during playback shows a toast instead
					// of starting another clip.
					if (!isAudioPlaying) {
						// The file is the extraction path plus "voice/" plus targetExample, so
						// "hello.mp3" becomes ".../voice/hello.mp3", the same folder as voiceDir.
						String path = item.targetExample;
						try {
							isAudioPlaying = true;
							v.setBackgroundResource(R.drawable.ic_audio);

							File audioFile = new File(context
									.getSharedPreferences(
											"com.seltavik.ld.lang.german.myPref",
											Context.MODE_PRIVATE).getString(
											"extractionPath", "")
									+ "voice/" + path);
							if (audioFile.exists()) {
								Uri myUri = Uri.fromFile(audioFile);

								// Any earlier player is released before a new one is created, so
								// the adapter holds at most one.
								if (mediaPlayer != null) {
									mediaPlayer.release();
									mediaPlayer = null;
								}

								// MediaPlayer.create returns null when it cannot prepare the file;
								// the next call then throws NullPointerException, which the last
								// catch handles by showing "msgAudioNotFound".
								mediaPlayer = MediaPlayer.create(context,
										myUri);

								mediaPlayer
										.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

											@Override
											public void onCompletion(
													MediaPlayer arg0) {
												// Completion releases the player and resets the flag
												// and icon, so the button can start playback again.
												mediaPlayer.release();
												isAudioPlaying = false;
												v.setBackgroundResource(R.drawable.ic_audio_new);
											}
										});

								mediaPlayer.start();
							} else {
								// With no local audio file, the language download prompt is shown
								// and the button returns to its idle state.
								AppHelper.promptLanguageDownload(context,
										AppHelper.pendingLanguage);
								isAudioPlaying = false;
								v.setBackgroundResource(R.drawable.ic_audio_new);
							}
							
						} catch (IllegalArgumentException e) {
							// Each catch clears isAudioPlaying and restores the icon; otherwise
							// the guard would block every later tap.
							isAudioPlaying = false;
							v.setBackgroundResource(R.drawable.ic_audio_new);
							
							e.printStackTrace();
						} catch (SecurityException e) {
							isAudioPlaying = false;
							v.setBackgroundResource(R.drawable.ic_audio_new);
							e.printStackTrace();
						} catch (IllegalStateException e) {
							isAudioPlaying = false;
							v.setBackgroundResource(R.drawable.ic_audio_new);
							e.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
							AppHelper.showToast(context,
									labels.get("msgAudioNotFound"));
							isAudioPlaying = false;
							v.setBackgroundResource(R.drawable.ic_audio_new);
						}
					} else {
						AppHelper.showTypefaceToastWithDuration(context,
								labels.get("msgStopAudioOfTurboPlay"), 1);
					}
				}
			}
		});
	}

	/**
	 * The count follows the live list, so EduBank removals shrink it right away.
	 */
	@Override
	public int getItemCount() {
		return words.size();
	}
}
