/*
 * Lists the facing of each camera as "back" or "front", stores the list in the shared
 * user-environment entity and notifies the OnGetDataListener. From API 21 it reads LENS_FACING
 * through camera2's CameraManager; on older levels it walks the legacy Camera indices. A missing
 * camera service, or any camera without a facing value, stores null through setDefault instead.
 */
package jp.lorsabex.fraud.sdk.functions;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import jp.lorsabex.fraud.sdk.UserEnvEntity;
import jp.lorsabex.fraud.sdk.UserEnvEntityManager;

/**
 * Cameraクラス
 * <p>
 * カメラ情報を取得しstatusをvalueへ
 */
public class Camera extends Function {
    public static final String FUNCTION_ID = "Camera";

    public OnGetDataListener mListener;
    public Context mContext;

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param listener データ取得イベントリスナー
     */
    public Camera(@NonNull Context context,
                  @NonNull OnGetDataListener listener) {
        super(FUNCTION_ID);
        mContext = context;
        mListener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getData() {
        // Entries follow camera order and keep duplicates, so two rear cameras give ["back",
        // "back"]. Cameras with any other facing add nothing, so a device with no cameras stores
        // an empty list, not null.
        ArrayList<String> posList = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //API21以上
            CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager == null) {
                setDefault();
                return;
            }

            try {
                String[] ids = cameraManager.getCameraIdList();
                for (String id : ids) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                    Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    
                    // One camera without a facing value discards the whole list, including entries
                    // already collected.
                    if(facing == null){
                        setDefault();
                        return;
                    }

                    if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                        //背面カメラ
                        posList.add("back");
                    } else if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                        //前面カメラ
                        posList.add("front");
                    }
                }
            } catch (CameraAccessException e) {
                // After the error is reported, execution continues below, so the partial list is
                // stored and onGetData is called as well.
                mListener.onError(FUNCTION_ID, e.toString());
            }
        } else {
            //API20以下
            android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
            for (int i = 0; i < android.hardware.Camera.getNumberOfCameras(); ++i) {
                android.hardware.Camera.getCameraInfo(i, cameraInfo);

                if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
                    //背面カメラ
                    posList.add("back");
                } else if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    //前面カメラ
                    posList.add("front");
                }
            }
        }

        UserEnvEntity userEnvEntity = UserEnvEntityManager.getUserEnvEntityInstance();
        userEnvEntity.setCamera(posList);
        mListener.onGetData(FUNCTION_ID);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefault() {
        // Null marks the camera list as not collected, unlike an empty list.
        UserEnvEntityManager.getUserEnvEntityInstance().setCamera(null);
        mListener.onGetData(FUNCTION_ID);
    }
}
