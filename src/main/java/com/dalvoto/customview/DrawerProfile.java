/*
 * Supplies one profile entry for a MaterialDrawer account header. Name and email start as preset
 * strings and can be replaced only through setName and setEmail. The icon is always the app's
 * square logo, read from resources through the application-wide context. The identifier is fixed
 * at 11. The icon setters do nothing, and every with-method returns null without changing state.
 */
package com.dalvoto.customview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.model.interfaces.Identifyable;
import com.dalvoto.R;
import com.dalvoto.DalvoToApp;

public class DrawerProfile implements IProfile,Identifyable{
    /**
     * Read by isSelectable. It starts true, and setSelectable is the only method that changes it.
     */
    boolean selection=true;
    String name = "IVAN";
    String email = "IVANOVSKY";

    @Override
    public void setIdentifier(int i) {

    }

    @Override
    public Object withIdentifier(int i) {
        return null;
    }

    @Override
    public Bitmap getIconBitmap() {
        Drawable dr = DalvoToApp.getContext().getResources().getDrawable(R.drawable.ic_logo_square);
        // The cast requires ic_logo_square to load as a BitmapDrawable. Any other drawable type
        // makes this throw a ClassCastException.
        return ((BitmapDrawable) dr).getBitmap();
    }

    @Override
    public int getIdentifier() {
        // Constant, so setIdentifier and withIdentifier have no effect on the value the drawer
        // sees.
        return 11;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Uri getIconUri() {
        return null;
    }

    @Override
    public void setIcon(Drawable drawable) {

    }

    @Override
    public void setEmail(String s) {
        this.email=s;
    }

    @Override
    public void setIcon(String s) {

    }

    @Override
    public void setIcon(Uri uri) {

    }

    @Override
    public void setIconBitmap(Bitmap bitmap) {

    }

    @Override
    public void setName(String s) {
        this.name=s;
    }

    @Override
    public Object setSelectable(boolean b) {
        this.selection=b;
        // Returns this so calls can be chained, unlike the with-methods below, which return null.
        return this;
    }

    @Override
    public boolean isSelectable() {
        return selection;
    }

    @Override
    public Object withEmail(String s) {
        return null;
    }

    @Override
    public Object withIcon(Bitmap bitmap) {
        return null;
    }

    @Override
    public Object withIcon(Drawable drawable) {
        return null;
    }

    @Override
    public Object withIcon(String s) {
        return null;
    }

    @Override
    public Object withIcon(Uri uri) {
        return null;
    }

    @Override
    public Object withName(String s) {
        return null;
    }

    @Override
    public Object withSelectable(boolean b) {
        return null;
    }

    @Override
    public Drawable getIcon() {
        return DalvoToApp.getContext().getResources().getDrawable(R.drawable.ic_logo_square);
    }
}
