/*
 * Pages one TimeLineFragment per user car in a view pager, keeping each fragment in a FragmentItem
 * beside its car so that it survives paging and car-list updates. Instead of the base adapter's
 * state saving, instantiateItem and destroyItem queue attach, add, show and detach steps on one
 * shared transaction, and finishUpdate commits and runs it. setOrders keeps the latest order list
 * and gives every existing fragment the orders whose vehicle id matches its car; getItem does the
 * same for a fragment it creates. Fragments are tagged with their position plus the fragment class
 * name, and getFragment finds them again through those tags.
 */
package com.dalvoto.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.dalvoto.fragments.vehicle.TimeLineFragment;
import com.dalvoto.model.TimeLineItem;
import com.dalvoto.model.UserCar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehiclePagerAdapter extends FragmentStatePagerAdapter
{


	/**
	 * Pairs a car with its fragment; the fragment stays null until getItem first builds it, and
	 * clearFragments sets it back to null.
	 */
	public static class FragmentItem
	{
		public UserCar car;
		public TimeLineFragment fragment;

		public FragmentItem(final UserCar car,
				final TimeLineFragment fragment)
		{
			this.car = car;
			this.fragment = fragment;
		}
	}

	/**
	 * Index i is both pager position i and the car shown there, and getCount is its size.
	 */
	private List<FragmentItem> userCars = new ArrayList<FragmentItem>();
	/**
	 * Held by reference, not copied, and replaced only by a non-null list in setOrders.
	 */
	private List<TimeLineItem> orders = new ArrayList<TimeLineItem>();

	private Context context;
	/**
	 * Shared by instantiateItem and destroyItem, which start it when it is null; finishUpdate
	 * commits it and sets it back to null.
	 */
	private FragmentTransaction mCurTransaction = null;
	private FragmentManager fragmentManager;
	/**
	 * Maps a position to the tag its fragment was added under, e.g. 0 to "0" followed by the
	 * fragment class name.
	 */
	private Map<Integer, String> fragmentTags;


	/**
	 * Each found fragment is removed through its own committed transaction and also gets a detach
	 * queued on the shared one; the item's fragment reference is dropped even when no tagged
	 * fragment is found, so getItem builds a new one next time.
	 */
	public void clearFragments()
	{
		if (userCars != null && fragmentManager != null)
		{
			for (int i = 0; i < userCars.size(); i++){
				Fragment fragment = getFragment(i);
				userCars.get(i).fragment = null;
				if ( fragment != null) {
					fragmentManager.beginTransaction().remove(fragment).commit();
					destroyItem(null, i, fragment);
				}
			}
			fragmentTags.clear();
		}
	}

	public VehiclePagerAdapter(Context context, FragmentManager fm, final List<UserCar> userCars)
	{
		super(fm);

		setUserCars(userCars);

		this.context = context;
		fragmentManager = fm;
		fragmentTags = new HashMap<Integer, String>();
	}

	/**
	 * Updates cars in place by index so existing fragments are kept; a shorter new list drops the
	 * extra old entries, e.g. 3 old and 2 new drops the third entry.
	 */
	public void setUserCars(List<UserCar> userCars)
	{
		// A null list counts as empty, so every existing entry is removed below.
		if (userCars == null)
		{
			userCars = new ArrayList<UserCar>();
		}

		if (this.userCars == null)
		{
			this.userCars = new ArrayList<FragmentItem>();
		}

		for (int i = 0; i < userCars.size(); i++)
		{
			if (this.userCars.size() > i)
			{
				this.userCars.get(i).car = userCars.get(i);
			}
			else
			{
				this.userCars.add(new FragmentItem(userCars.get(i), null));
			}
		}
		while (this.userCars.size() > userCars.size())
		{
			this.userCars.remove(userCars.size());
		}
	}

	public void setOrders(final List<TimeLineItem> orders)
	{
		if (orders != null)
		{
			this.orders = orders;
			setOrdersToFragments();
		}
	}

	// pushes the current orders into every fragment that already exists
	private void setOrdersToFragments()
	{
		// Fragments not yet built are skipped, because getItem fills them from the current orders
		// when it creates them.
		for (int i = 0; i < getCount(); i++)
		{
			final TimeLineFragment fr = userCars.get(i).fragment;
			if (fr != null)
			{
				fr.endRefresh();
				setOrdersToFragment(fr, userCars.get(i).car);
				
				fr.setLastCheck();
			}
		}
	}

	private void setOrdersToFragment(
			TimeLineFragment fragment, final UserCar userCar)
	{
		// A null car leaves the fragment's list untouched.
		if (userCar != null)
		{
			fragment.setUserCar(userCar);
			final String vehicleId = fragment.getUserCar().getId();
			// The list is rebuilt from scratch: with orders for vehicles "a", "b", "a" and a car
			// whose id is "a", the fragment ends with the two "a" orders.
			fragment.getOrdersList().clear();
			for (final TimeLineItem info : orders)
			{
				if (vehicleId.equals(info.getVehicleId()))
				{
					fragment.addOrder(info);
				}
			}
			
			fragment.initOrdersView();
		}
	}



	@Override
	public CharSequence getPageTitle(int position)
	{
		return "";
	}

	public List<FragmentItem> getUserCars()
	{
		return userCars;
	}

	@Override
	public Fragment getItem(int position)
	{
		// Builds the fragment once per car and returns the cached one afterwards, so its filled
		// orders are kept across paging.
		FragmentItem item = userCars.get(position);
		TimeLineFragment fragment = null;

		if(item.fragment == null){
			fragment = (TimeLineFragment) Fragment.instantiate(context,
					TimeLineFragment.class.getName(), null);
			item.fragment = fragment;
			fragment.setUserCar(item.car);
			setOrdersToFragment(fragment, item.car);
		}else{
			fragment = item.fragment;
		}

		return fragment;
	}





	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		if (mCurTransaction == null)
		{
			mCurTransaction = fragmentManager.beginTransaction();
		}

		// Position 2 gives the tag "2" followed by the fragment class name, and getFragment looks
		// the fragment up by this tag.
		final String name = String.valueOf(position) + TimeLineFragment.class.getName();
		Fragment fragment =  userCars.get(position).fragment;

		if (fragment != null)
		{
			// A fragment detached by destroyItem is reattached rather than added again, a hidden
			// one is shown, and one already added and visible needs no step.
			if (fragment.isDetached())
			{
				mCurTransaction.attach(fragment);
			}
			else if (!fragment.isAdded())
			{
				mCurTransaction.add(container.getId(), fragment, name);
			}
            else if(fragment.isHidden()){
                mCurTransaction.show(fragment);
			}
		}
		else
		{
			// getItem creates and fills the fragment on its first use.
			fragment = getItem(position);
			mCurTransaction.add(container.getId(),
					fragment, name);
		}

		fragmentTags.put(position, name );
		return fragment;
	}

	public Fragment getFragment(int position)
	{
		Fragment fragment = null;

		// Positions with no recorded tag, or whose tag the fragment manager no longer knows, give
		// null.
		if (position < fragmentTags.size())
		{
			String tag = fragmentTags.get(position);

			if (tag != null)
			{
				fragment = fragmentManager.findFragmentByTag(tag);
			}
		}

		return fragment;
	}

	@Override
	public int getCount()
	{
		return userCars.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		if (mCurTransaction == null)
		{
			mCurTransaction = fragmentManager.beginTransaction();
		}

		// Detaching keeps the fragment instance and its state in the manager, so instantiateItem
		// can attach it again.
		mCurTransaction.detach((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container)
	{
		if (mCurTransaction != null)
		{
			try
			{
				// Pending steps run right away, so getFragment's tag lookups see new fragments at
				// once; any exception here is swallowed.
				mCurTransaction.commitAllowingStateLoss();
				mCurTransaction = null;
				fragmentManager.executePendingTransactions();
			}
			catch (Exception e)
			{
			}
		}
	}


}
