package com.fenvolin.emergency321;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    @Test
    public void launcherStartsMainScreenWithEmergencyServicesFromTheDatabase() throws Exception {
        grantPermissions();
        enableLocationProviders();
        MainActivity activity = launch().get();
        idle();

        View bottom = activity.findViewById(R.id.main_bottom);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(List.of("911", "Emergency", "Others"), texts(bottom));

        RecyclerView grid = activity.findViewById(R.id.services_recycler);
        assertEquals(7, grid.getAdapter().getItemCount());
        List<String> shown = texts(grid);
        assertTrue(shown.toString(), shown.containsAll(List.of("Police", "Medical", "Fire", "Roadside")));
    }
}
