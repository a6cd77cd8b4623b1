/*
 * Offers the device's contacts that have a photo as launcher entries, with an option to show only
 * starred contacts. loadApps queries the contacts provider and keeps the resulting cursor in a
 * field. getAdapter wraps that cursor for the list. createLauncherFromItem turns the cursor's
 * current row into a Launcher with a framed photo, the display name and an intent that carries the
 * contact URI. The star toggle flips the filter, runs the query again and then gives the list a
 * new adapter, so loadApps has to run before getAdapter reads the cursor.
 */
package com.torteren.dock.launcher;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ToggleButton;

import com.dortevel.common.util.BitmapUtil;
import com.dortevel.common.util.Logger;
import com.torteren.dock.R;
import com.torteren.dock.context.AppContext;
import com.torteren.dock.launcher.cursor.ContactCursorAdapter;
import com.torteren.dock.model.Launcher;

import java.io.IOException;
import java.io.InputStream;

/**
 * 联系人界面
 * 
 */
public class ContactActivity extends AbstractLauncherActivity<Cursor> {

	/** intent中存放的联系人uri的key */
	public static final String EXTRA_CONTACT_URI = "contact_uri";

	/** 标识只显示收藏的联系人 */
	private boolean showStaredOnly = false;

	/** 查询联系人提供者的查询光标 */
	private Cursor contactCursor;

	/** 标识只显示收藏的联系人的按钮 */
	private ToggleButton starButton;

	@Override
	public Launcher.Scope getScope() {
		return Launcher.Scope.CONTACT;
	}

	@Override
	public int getTitleResource() {
		return R.string.app_name_contacts;
	}

	@Override
	public int getMax() {
		return AppContext.getInstance().getSettings().getLauncherMax();
	}

	/**
	 * 获取有头像的联系人列表(以联系人为单位的记录),按显示名排序<br>
	 * <ul>
	 * <li>只显示收藏时,仅查询已收藏的联系人</li>
	 * <li>否则查询所有联系人</li>
	 * </ul>
	 */
	@Override
	public void loadApps() {
		// 联系人提供者的内容URI
		Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
		// 记录的列名
		String[] projection = new String[] { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.PHOTO_ID,
				ContactsContract.Contacts.STARRED };
		// 查询子句
		String selection = ContactsContract.Contacts.PHOTO_ID + " > 0";
		// The starred condition is joined with "and", so it narrows the photo filter instead of
		// replacing it; with the toggle on, the clause becomes "photo_id > 0 and starred = 1".
		if (showStaredOnly) {
			selection += " and " + ContactsContract.Contacts.STARRED + " = 1";
		}
		String[] selectionArgs = null;
		// 排序
		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC";
		// managedQuery lets the activity manage the cursor's lifecycle. Each reload overwrites the
		// field, and getAdapter wraps whichever cursor is stored here at that moment.
		contactCursor = managedQuery(contactUri, projection, selection,
				selectionArgs, sortOrder);
	}

	/**
	 * 根据联系人获取主要的联系号码,没有时返回null
	 */
	private String getPrimaryNumber(Uri contactUri) {
		// This local cursor shadows the field of the same name, so closing it in the finally block
		// leaves the list's cursor open.
		Cursor contactCursor = null;
		try {
			contactCursor = getContentResolver().query(contactUri, null, null,
					null, null);
			String id = null;
			// If the contact URI matches no row, id stays null and is used as the selection
			// argument below.
			if (contactCursor.moveToFirst()) {
				id = contactCursor
						.getString(contactCursor
								.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
			}
			// Queries the data table for rows that belong to this contact, have the phone item
			// MIME type and are flagged primary.
			Cursor c = getContentResolver().query(
					// 联系方式提供者的uri
					ContactsContract.Data.CONTENT_URI,
					// 投影
					new String[] { ContactsContract.Data._ID,
							ContactsContract.CommonDataKinds.Phone.NUMBER,
							ContactsContract.CommonDataKinds.Phone.TYPE,
							ContactsContract.CommonDataKinds.Phone.LABEL, },
					// 查询条件
					ContactsContract.Data.CONTACT_ID + "=?"
							+ " And "
							+ ContactsContract.Data.MIMETYPE
							+ "='"
							+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
							+ "' And "
							+ ContactsContract.CommonDataKinds.Phone.IS_PRIMARY
							+ " !=0 ", new String[] { id }, null);
			// The body returns on the first row, so at most one primary number is read; with no
			// matching rows the method returns null.
			while (c.moveToNext()) {
				String phoneNumber = c
						.getString(c
								.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
				return phoneNumber;
			}
			return null;
		} finally {
			if (contactCursor != null) {
				contactCursor.close();
			}
		}
	}

	/**
	 * Reads the row the cursor currently points at. The row's _ID is appended to the contacts URI
	 * (for example, id 42 gives the contacts URI ending in /42), and that URI is used both to open
	 * the photo and as the intent extra.
	 */
	@Override
	public Launcher createLauncherFromItem(Cursor c) {
		// 获取当前联系人的URI
		Uri contactUri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI,
				c.getLong(c.getColumnIndex(ContactsContract.Contacts._ID)));

		Launcher launcher = new Launcher(getScope());

		// 获取系统联系人头像
		InputStream input = ContactsContract.Contacts
				.openContactPhotoInputStream(getContentResolver(), contactUri);
		// The decoded photo is framed before it becomes the icon; the stream is closed right after
		// decoding, and a close failure is only logged.
		Bitmap photoBitmap = BitmapFactory.decodeStream(input);
		try {
			input.close();
		} catch (IOException e) {
			Logger.logSevere(e);
		}
		// 为头像添加边框
		launcher.setIconBitmap(BitmapUtil.photoFrame(photoBitmap));
		launcher.setName(c.getString(c
				.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));

		// The intent has no action or target component; it only carries the contact URI as a
		// string under EXTRA_CONTACT_URI.
		Intent intent = new Intent();
		intent.putExtra(EXTRA_CONTACT_URI, contactUri.toString());
		launcher.setIntent(intent);

		return launcher;
	}

	@Override
	public ListAdapter getAdapter() {
		// Each call builds a new adapter around the current contactCursor, which is why the toggle
		// installs a fresh adapter after every reload.
		return new ContactCursorAdapter(this, contactCursor);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		starButton = (ToggleButton) findViewById(R.id.button_star);
		starButton.setVisibility(View.VISIBLE);
		starButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is flipped on every click regardless of isChecked; the button's checked
				// state only decides which star background is shown.
				showStaredOnly = !showStaredOnly;
				/* 根据选中状态切换按钮背景 */
				if (starButton.isChecked()) {
					starButton.setBackgroundDrawable(getResources().getDrawable(
							android.R.drawable.btn_star_big_on));
				} else {
					starButton.setBackgroundDrawable(getResources().getDrawable(
							android.R.drawable.btn_star_big_off));
				}
				// 重新加载联系人
				loadApps();

				// onClick already runs on the UI thread, so runOnUiThread runs both runnables
				// immediately and in order: first the image adapter is notified, then the list
				// gets an adapter bound to the reloaded cursor.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getImageAdapter().notifyDataSetChanged();
					}
				});
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter = getAdapter();
						getAppList().setAdapter(adapter);
					}
				});
			}
		});
	}
}
