package com.naver.android.ndrive.ui.search;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.naver.android.ndrive.data.model.search.DeviceInfo;
import com.nhn.android.works.drive.R;

import java.util.ArrayList;

/**
 * Lists the cameras of the user's photos with a check each; a tap adds the camera to the selected
 * list or takes it out, and reports the new number of selected cameras to the listener.
 */
public class CameraPickerDialog extends Dialog {

    private final PhotoSearchActivity.OnCameraItemClickListener listener;
    private final ListView listView;
    private ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
    private ArrayList<DeviceInfo> selectedItems = new ArrayList<DeviceInfo>();

    public CameraPickerDialog(Context context, PhotoSearchActivity.OnCameraItemClickListener listener) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_camera_picker_dialog);

        listView = (ListView) findViewById(R.id.search_camera_picker_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelectCamera(deviceList.get(position));
                CameraPickerDialog.this.listener.onCameraItemClick(selectedItems.size());
            }
        });
        findViewById(R.id.search_camera_picker_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Shows a new camera list; the selection starts empty.
     */
    public void setDeviceList(ArrayList<DeviceInfo> deviceList, ArrayList<DeviceInfo> selectedItems) {
        this.deviceList = deviceList;
        this.selectedItems = selectedItems;
        selectedItems.clear();

        ArrayList<String> names = new ArrayList<String>();
        for (DeviceInfo device : deviceList) {
            names.add(device.getDeviceModel());
        }
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_multiple_choice, names));
        listView.clearChoices();
    }

    public int getTotalCount() {
        return deviceList.size();
    }

    /**
     * Selects the camera, or takes it out of the selection when it is selected already.
     */
    public void setSelectCamera(DeviceInfo device) {
        if (!selectedItems.remove(device)) {
            selectedItems.add(device);
        }
        int position = deviceList.indexOf(device);
        if (position >= 0) {
            listView.setItemChecked(position, selectedItems.contains(device));
        }
    }
}
