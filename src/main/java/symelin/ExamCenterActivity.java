/*
 * Shows one exam centre's name, number and address, read from the local database by the "id" extra
 * in the current language, and opens the centre's coordinates in a map. If no centre is stored for
 * that id and language, the screen closes at once. The map button first tries a geo URI, and if no
 * app can handle it, it opens a web map query instead.
 */
package symelin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.symelin.R;

import data.ExamCenter;

import java.util.Locale;

public class ExamCenterActivity extends SymelinActivity {

    private ExamCenter center;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_center);
        initMenu();

        Bundle extra = getIntent().getExtras();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (!extra.containsKey("id"))
            finish();

        int id = extra.getInt("id");

        SymelinDbHelper dbHelper = new SymelinDbHelper(this);
        // Looks up the centre by the integer id and the current language, so a centre saved under
        // another language is not found here.
        center = dbHelper.getCenter(id, currLang());

        if (center == null) {
            // finish() only schedules closing and does not stop onCreate, so the return is what
            // keeps the view setup below from reading a null centre.
            finish();
            return;
        }

        ((TextView) findViewById(R.id.exam_center_name)).setText(center.name);
        ((TextView) findViewById(R.id.textview_centerno)).setText(center.centerNo);
        ((TextView) findViewById(R.id.textview_centeraddress)).setText(center.address);

        Button centerMap = (Button) findViewById(R.id.center_map);

        centerMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locale.ENGLISH forces a '.' decimal separator, so latitude 22.3 formats as
                // "22.300000" in every locale rather than "22,300000", which would split the
                // coordinate pair. The zoom is fixed at 20, and the name in parentheses labels the
                // pin at the repeated coordinates.
                String uri = String.format(Locale.ENGLISH, "geo:%f,%f?z=%d&q=%f,%f (%s)", center.latitude, center.longitude, 20, center.latitude, center.longitude, center.name);
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(uri));

                try
                {
                    startActivity(intent);
                }
                catch(ActivityNotFoundException ex)
                {
                    // No map app installed: fall back to the browser
                    Log.e("ActivityNotFoundException", ex.getMessage());
                    // The fallback query holds only the coordinates, without the zoom or the name
                    // label.
                    Intent intent1 =
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(String.format(Locale.ENGLISH, "http://maps.google.com/maps?q=%f,%f", center.latitude, center.longitude)));
                    startActivity(intent1);
                }
            }
        });

    }
}
