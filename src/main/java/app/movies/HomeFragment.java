/*
 * Builds the start screen: it fetches a startup message into a text view, opens the
 * list-management activity in add mode, and opens a social page either through its installed app
 * or in a browser.
 */
package app.movies;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import live.playerlatino.ListasActivity;
import live.playerlatino.R;

public class HomeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inicio, container, false);
        final TextView textView = (TextView) view.findViewById(R.id.textView1);

        Network.HttpTask HttpTask = new Network.HttpTask("mensaje_inicial", new Network.HttpTask.HttpCallback() {
            @Override
            public void onResponse(int responseCode, String response) {
                // A 404 body is shown even when empty, and any other non-empty reply replaces the
                // text; an empty reply with another code leaves the layout's text.
                if(responseCode == 404 || !response.isEmpty()) {
                    textView.setText(response);
                }
            }
        },"",0);
        HttpTask.execute();

        Button button1 = (Button) view.findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(HomeFragment.this.getActivity(), ListasActivity.class);
                intent.putExtra("agregar", true);
                // Started through the host activity with request code 100, so the result goes to
                // that activity's onActivityResult, not to this fragment.
                HomeFragment.this.getActivity().startActivityForResult(intent, 100);
            }
        });
        
        Button button2 = (Button) view.findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    // getPackageInfo throws when the package is not installed, and the catch then
                    // opens the page's web address in place of the app URI.
                    PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    int code = packageInfo.versionCode;
                    if (code >= 3002850){
                        Intent fbIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000000001"));
                        startActivity(fbIntent);
                    }else{
                        Intent fbIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000000001"));
                        startActivity(fbIntent);
                    }
                }catch(Exception ex){
                    Intent fbIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/pg/Sample-App-1000000000000001"));
                    startActivity(fbIntent);
                }
            }
        });
        return view;
    }
}
