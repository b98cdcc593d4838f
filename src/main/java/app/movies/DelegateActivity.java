package app.movies;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import b.a.k.a_2;
import b.a.k.p;
import b.a.k.q;

public abstract class DelegateActivity extends PreferenceActivity {
    public p mDelegate;

    public void setToolbar(Toolbar toolbar) {
        getDelegate().a(toolbar);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().a(view, params);
    }

    public a_2 getSupportActionBar() {
        q delegate = (q) getDelegate();
        delegate.m();
        return delegate.f;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().c();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().e();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        getDelegate().a(configuration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getDelegate().d();
        getDelegate().a(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getDelegate().f();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ((q) getDelegate()).j();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        q delegate = (q) getDelegate();
        delegate.m();
        a_2 ab = delegate.f;
        if (ab != null) {
            ab.d(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        getDelegate().g();
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().a(title);
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().b(layoutResID);
    }

    public final p getDelegate() {
        if (this.mDelegate == null) {
            this.mDelegate = new q(this, getWindow(), null);
        }
        return this.mDelegate;
    }

    @Override
    public void setContentView(View view) {
        getDelegate().a(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().b(view, params);
    }
}
