/*
 * Exposes a menu resource as a two-level expandable list for the navigation drawer: top-level menu
 * items become groups, and each item's submenu supplies that group's children. The constructor
 * inflates the menu once into a Menu taken from a PopupMenu that is never shown. Every other
 * method reads positions straight off that Menu, so group g is menu.getItem(g) and child c is that
 * item's submenu getItem(c). Group and child rows share one layout and differ only in how they
 * show its icon and subicon views. getMenuItemId lets a click handler turn a clicked position back
 * into a menu item id.
 */
package app.passbook.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import jp.co.talvozo.android.passbook.R;

/**
 * ナビゲーションアダプタ生成処理。
 */
public class DrawerMenuAdapter extends BaseExpandableListAdapter {
	public LayoutInflater		inflater;
	/**
	 * One layout serves both group and child rows, so it needs icon, subicon and label views;
	 * getChildView uses subicon without a null check, while getGroupView also works when it is
	 * absent.
	 */
	public int					layoutResId;
	public Menu				menu;

	public DrawerMenuAdapter(final Context context, final int resource, final int menuRes) {
		this.inflater = LayoutInflater.from(context);
		this.layoutResId = resource;

		// The PopupMenu exists only to supply an empty Menu to inflate into. The cast below needs
		// an Activity as context, and any other Context throws ClassCastException.
		this.menu = new PopupMenu(context, null).getMenu();
		((Activity) context).getMenuInflater().inflate(menuRes, menu);
	}

	/**
	 * Pass -1 as child to get the id of the top-level item itself; any other value is read from
	 * the group's submenu. For example, (2, -1) gives the id of the third top-level item and (2,
	 * 0) the id of the first item in its submenu. A non-negative child on a group with no submenu
	 * throws NullPointerException, because getSubMenu returns null.
	 */
	public int getMenuItemId(final int group, final int child) {
		MenuItem  item;

		if (child == -1) {
			item = this.menu.getItem(group);
		}
		else {
			item = this.menu.getItem(group).getSubMenu().getItem(child);
		}
		return item.getItemId();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public Object getChild(final int group, final int child) {
		return menu.getItem(group).getSubMenu().getItem(child);
	}

	@Override
	public long getChildId(final int group, final int child) {
		return menu.getItem(group).getSubMenu().getItem(child).getItemId();
	}

	@Override
	public View getChildView(final int group, final int child, final boolean isLastChild, View convertView, final ViewGroup parent) {
		// Reuses a recycled row when one is given; rows are inflated without a parent, so layout
		// params on the layout's root are not applied.
		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, null);
		}

		final ImageView icon    = (ImageView) convertView.findViewById(R.id.icon);
		final ImageView subIcon = (ImageView) convertView.findViewById(jp.co.talvozo.android.passbook.R.id.subicon);

		// INVISIBLE keeps the icon's space, so child labels stay indented by the icon's width.
		icon.setVisibility(View.INVISIBLE);

		subIcon.setVisibility(View.VISIBLE);

		final TextView textView = (TextView) convertView.findViewById(jp.co.talvozo.android.passbook.R.id.label);
		textView.setText(menu.getItem(group).getSubMenu().getItem(child).getTitle());

		return convertView;
	}

	@Override
	public int getChildrenCount(final int group) {
		// Items without a submenu are leaf groups and report zero children.
		if (menu.getItem(group).getSubMenu() != null) {
			return menu.getItem(group).getSubMenu().size();
		}
		return 0;
	}

	@Override
	public Object getGroup(final int group) {
		return menu.getItem(group);
	}

	@Override
	public int getGroupCount() {
		return menu.size();
	}

	@Override
	public long getGroupId(final int group) {
		// This is the menu group id, not the item id; items declared outside any group share the
		// default group id 0, so these ids need not be unique.
		return menu.getItem(group).getGroupId();
	}

	@Override
	public View getGroupView(final int group, final boolean isExpanded, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, null);
		}

		final ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		icon.setImageDrawable(menu.getItem(group).getIcon());
		// A recycled row may come with its icon hidden; the cases below hide it again where needed.
		icon.setVisibility(View.VISIBLE);

		final ImageView subIcon = (ImageView) convertView.findViewById(jp.co.talvozo.android.passbook.R.id.subicon);
		// For group rows the subicon is optional in the layout; without it only the icon and label
		// are bound.
		if (subIcon != null) {
            // Groups with a submenu show one of two indicator drawables, chosen by isExpanded.
            if (menu.getItem(group).getSubMenu() != null) {
                subIcon.setImageResource (isExpanded ? jp.co.talvozo.android.passbook.R.drawable.abk_08 : jp.co.talvozo.android.passbook.R.drawable.abk_07);
                subIcon.setVisibility(View.VISIBLE);
            }
            else {
            	// Leaf groups are styled by item id. The listed link items put the external
            	// drawable in the subicon, and some of them also remove the main icon with GONE.
            	// The last set of ids hides both views.
            	switch(menu.getItem(group).getItemId()) {
            	case jp.co.talvozo.android.passbook.R.id.nav_atm:
            		icon.setVisibility(View.VISIBLE);
            		subIcon.setImageResource(jp.co.talvozo.android.passbook.R.drawable.external);
            		subIcon.setVisibility(View.VISIBLE);
            		break;
            	case jp.co.talvozo.android.passbook.R.id.nav_payb:
            		icon.setVisibility(View.VISIBLE);
            		subIcon.setImageResource(jp.co.talvozo.android.passbook.R.drawable.external);
            		subIcon.setVisibility(View.VISIBLE);
            		break;
            	case jp.co.talvozo.android.passbook.R.id.nav_smat:
            	case jp.co.talvozo.android.passbook.R.id.nav_wallet:
            		icon.setVisibility(View.VISIBLE);
            		subIcon.setImageResource(jp.co.talvozo.android.passbook.R.drawable.external);
            		subIcon.setVisibility(View.VISIBLE);
            		break;
            	case jp.co.talvozo.android.passbook.R.id.nav_bank:
            	case jp.co.talvozo.android.passbook.R.id.nav_chat:
            	case jp.co.talvozo.android.passbook.R.id.nav_guide:
            	case jp.co.talvozo.android.passbook.R.id.nav_question:
            	case jp.co.talvozo.android.passbook.R.id.nav_web:
            		icon.setVisibility(View.GONE);
            		subIcon.setImageResource(jp.co.talvozo.android.passbook.R.drawable.external);
            		subIcon.setVisibility(View.VISIBLE);
                    break;
            	case jp.co.talvozo.android.passbook.R.id.nav_agreement:
            	case jp.co.talvozo.android.passbook.R.id.nav_otp:
            	case jp.co.talvozo.android.passbook.R.id.nav_setup:
            		icon.setVisibility(View.GONE);
            		subIcon.setVisibility(View.GONE);
            		break;
            	default:
                    // The icon stays visible from the earlier reset, and INVISIBLE keeps the
                    // subicon's space without showing it.
                    subIcon.setVisibility(View.INVISIBLE);
            		break;
            	}
            }
	    }
		final TextView textView = (TextView) convertView.findViewById(jp.co.talvozo.android.passbook.R.id.label);
		textView.setText(menu.getItem(group).getTitle());

		return convertView;
	}

	@Override
	public boolean isChildSelectable(final int group, final int child) {
		return true;
	}
}
