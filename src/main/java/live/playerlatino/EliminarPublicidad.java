/*
 * Shows the user's code and a web page in a WebView whose address is built from that code, the
 * device's Android ID and the tipo and periodo extras. The code is made once by generateRandomCode
 * and kept in the "pref" preferences under "user_code", so later launches show the same one.
 */
package live.playerlatino;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

public class EliminarPublicidad extends AppCompatActivity {

    /**
     * Builds a five-character code by drawing each character from a 60-character alphabet with a
     * Random seeded by the current time; for example an index of 0 gives 'a' and 26 gives 'A'.
     */
    public String generateRandomCode(){
        String tokens="abcdefghijklmnopqrstuvwxyzABSDEFGHIJKLMNPQRSTUVWXYZ123456789";
        char[] alphabet=tokens.toCharArray();
        Random generator = new Random(System.currentTimeMillis());
        int codeSize=5;
        char[] code = new char[codeSize];
        for (int i = 0; i < codeSize; i++) {
            int index = generator.nextInt(alphabet.length);
            code[i] = alphabet[index];
        }
        String codigo = new String(code);
        return codigo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eliminar_publicidad);
        setTitle("Eliminar Publicidad");
        TextView textView = (TextView) findViewById(R.id.textView4);
        WebView myWebView = (WebView) findViewById(R.id.webView);

        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setDomStorageEnabled(true);
        myWebView.setWebChromeClient(new WebChromeClient());
        // Returning true after loadUrl keeps every link the page opens inside this WebView instead
        // of handing it to another app.
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String request) {
                view.loadUrl(request);
                return true;
            }
        });

        String codigo;
        SharedPreferences preferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        // An existing code, even an empty one, is reused; only a missing key makes a new one.
        if (preferences.contains("user_code")) {
            codigo=preferences.getString("user_code","");
        } else {
            codigo=generateRandomCode();
            preferences.edit().putString("user_code", codigo).apply();
        }
        String deviceID=Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Both values fall back to 1 when the extras lack the key.
        int periodo=this.getIntent().getExtras().getInt("periodo",1);
        int tipo=this.getIntent().getExtras().getInt("tipo",1);
        textView.setText(codigo);
        myWebView.loadUrl("http://app.service.example/app/publicidad?tipo="+tipo+"&periodo="+periodo+"&codigo="+codigo+"&device="+deviceID);


    }
}
