/*
 * Reads the device's OAID by picking a per-vendor retrieval route from the upper-cased
 * manufacturer string and two system properties. getOaid wraps getOaidForManufacturer, logging
 * anything thrown and returning an empty string in that case. getOaidForManufacturer turns the
 * manufacturer into an index, maps it through OaidMethodMap to a method number, and switches on
 * that number. Some branches bind a vendor service and wait up to one second for its binder on a
 * one-slot queue. Others query a content provider or delegate to another helper class. Each
 * binding branch unbinds in a finally block, so the connection is released whether or not a binder
 * arrives.
 */
package com.xiaomi.onetrack.util.oaid.helpers;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.constraintlayout.solver.SolverVariable$Type$EnumUnboxingSharedUtility;

import com.xiaomi.onetrack.util.SystemPropUtils;
import com.xiaomi.onetrack.util.IdentifierManager;
import com.xiaomi.onetrack.util.oaid.aidl.AsusDeviceIdProxy;
import com.xiaomi.onetrack.util.oaid.aidl.HuaweiDeviceIdProxy;
import com.xiaomi.onetrack.util.oaid.aidl.LenovoDeviceIdProxy;
import com.xiaomi.onetrack.util.oaid.aidl.SamsungDeviceIdProxy;
import com.xiaomi.onetrack.util.oaid.aidl.ZteDeviceIdProxy;
import com.xiaomi.onetrack.util.Logger2;

import java.util.concurrent.TimeUnit;

import org.yaml.snakeyaml.comments.CommentType$EnumUnboxingLocalUtility;

/**
 * desc: get oaid of mobile phone equipment
 */
public final class OaidHelper {
    /**
     * Never throws: any failure, including an unknown manufacturer, yields the empty string set
     * before the try.
     */
    public final String getOaid(Context context) {
        String oaid = "";
        try{
            // Upper-casing gives the index lookup one spelling per manufacturer regardless of how
            // the build reports it.
            oaid = getOaidForManufacturer(context, Build.MANUFACTURER.toUpperCase());
        } catch (Exception e) {
            // The exception message is logged under tag "b" and the empty default is kept.
            Logger2.log("b",e.getMessage());
        }
        return oaid;
    }

    /**
     * Throws only when the index stays 0 after both property overrides; every other failure inside
     * a branch is caught there and leaves result empty.
     */
    final String getOaidForManufacturer(Context context, String manufacturer) throws Exception {
        // A returned index of 0 means no route and reaches the throw below unless a system
        // property replaces it.
        int manufacturerIndex = CommentType$EnumUnboxingLocalUtility._b(manufacturer);
        // FreemeOS and SSUI builds are served by the MSA service
        String freemeLabel = SystemPropUtils.getSystemProperty("ro.build.freeme.label");
        // These overrides run before the zero check, so a matching build gets a route even when
        // its manufacturer string has no index.
        if (!TextUtils.isEmpty(freemeLabel) && freemeLabel.equalsIgnoreCase("FREEMEOS")){
            manufacturerIndex = 15;
        }
        String sSuiProduct = SystemPropUtils.getSystemProperty("ro.ssui.product");
        // Checked after the first property, so when both properties are set this index (16) wins;
        // a value of "unknown" counts as absent.
        if (!TextUtils.isEmpty(sSuiProduct) && !sSuiProduct.equalsIgnoreCase("unknown")){
            manufacturerIndex = 16;
        }
        String result = "";
        if (manufacturerIndex == 0){
            throw new Exception(String.format("undefined oaid method of manufacturer %s", manufacturer));
        }

        // methodOrdinalMap holds position plus one, so a position of 0 selects case 1 and a
        // position of 15 selects case 16. Positions the table never filled stay 0 and fall to
        // default, returning the empty result.
        switch (OaidMethodMap.methodOrdinalMap[SolverVariable$Type$EnumUnboxingSharedUtility.ordinal(manufacturerIndex)]){
            case 3:
            case 4:
                LenovoServiceConnection lenovoServiceConnection = new LenovoServiceConnection();
                context.getPackageName();
                Intent intent = new Intent();
                intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
                // Flag 1 is Context.BIND_AUTO_CREATE, so the service is started if it is not
                // already running; a false return skips the wait and leaves result empty.
                if (context.bindService(intent, lenovoServiceConnection.connection, 1)) {
                    try {
                        // Blocks the calling thread for up to one second; a timeout returns null
                        // and leaves result empty.
                        IBinder poll = lenovoServiceConnection.binderQueue.poll(1L, TimeUnit.SECONDS);
                        if (poll != null) {
                            result = new LenovoDeviceIdProxy(poll).getOaid();
                        }
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    } finally {
                        try {
                            // Unbind failures are swallowed here, so a bind that never fully
                            // connected cannot turn into an exception from this method.
                            context.unbindService(lenovoServiceConnection.connection);
                        } catch (Exception e20) {

                        }
                    }
                }
                break;
            case 1:
                AsusServiceConnection asusServiceConnection = new AsusServiceConnection();
                Intent asusIntent = new Intent();
                asusIntent.setAction("com.asus.msa.action.ACCESS_DID");
                asusIntent.setComponent(new ComponentName("com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService"));
                // Same bind, poll and unbind pattern as the previous branch, with an explicit
                // action and component.
                if (context.bindService(asusIntent, asusServiceConnection.connection, 1)) {
                    try {
                        IBinder asusBinder = asusServiceConnection.binderQueue.poll(1L, TimeUnit.SECONDS);
                        if (asusBinder != null) {
                            result = new AsusDeviceIdProxy(asusBinder).getOaid();
                        }
                    } catch (Exception e) {
                        Logger2.log("ASUSDeviceIDHelper",e.getMessage());
                    } finally {
                        try {
                            context.unbindService(asusServiceConnection.connection);
                        } catch (Exception e32) {
                            Logger2.log("ASUSDeviceIDHelper",e32.getMessage());
                        }
                    }

                }
                break;
            case 7:
                SamsungServiceHolder  samsungServiceHolder = new SamsungServiceHolder();
                Intent samsungIntent = new Intent();
                samsungIntent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
                if (context.bindService(samsungIntent, samsungServiceHolder.connection, 1)) {
                    try{
                        // Waits one second at most; null on timeout keeps the empty result.
                        IBinder samsungPoll = samsungServiceHolder.binderQueue.poll(1,TimeUnit.SECONDS);
                        if (samsungPoll != null){
                            result = new SamsungDeviceIdProxy(samsungPoll).getOAID();
                        }
                    } catch (Exception e){
                        Logger2.log("SamsungDeviceIDHelper",e.getMessage());
                    } finally {
                        try {
                            context.unbindService(samsungServiceHolder.connection);
                        }catch (Exception e32){
                            Logger2.log("SamsungDeviceIDHelper",e32.getMessage());
                        }
                    }

                }
                break;
            case 9:

                Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
                try {
                    // No projection or selection is passed, so the provider decides which columns
                    // come back.
                    Cursor vivoCursor = context.getContentResolver().query(uri,null,null,null,null);
                    if (vivoCursor != null){
                        // Only the first row is read, taking the "value" column.
                        if (vivoCursor.moveToNext()){
                            result = vivoCursor.getString(vivoCursor.getColumnIndex("value"));
                        }
                        vivoCursor.close();
                    }
                } catch (Exception e){
                    Logger2.log("VivoDeviceIDHelper",e.getMessage());
                }
                break;
            case 13:
                // Delegates entirely; this method adds no timeout or exception handling around the
                // call.
                result = new OppoDeviceIdHelper().getOaid(context);
                break;

            case 10:
            case 11:
            case 12:
                // Three method numbers share this route through IdentifierManager.
                result = IdentifierManager.getOAID(context);
                break;
            case 8:
                Uri nubiaUri = Uri.parse("content://cn.nubia.identity/identity");
                try {
                    ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(nubiaUri);
                    // The provider method "getOAID" is invoked with no argument or extras, and the
                    // client is closed before the returned bundle is inspected.
                    BaseBundle call = contentProviderClient.call("getOAID",null,null);
                    contentProviderClient.close();
                    // Defaulting to -1 makes a bundle without a "code" entry fail the success
                    // test, so only an explicit 0 yields the "id" value.
                    int code = call.getInt("code",-1);
                    if (code == 0){
                        result = call.getString("id");
                    }
                } catch (Exception e){
                    Logger2.log("NubiaDeviceIDHelper",e.getMessage());
                }
                break;
            case 14:
            case 15:
            case 16:
                ZTEServiceHolder zteServiceHolder = new ZTEServiceHolder();
                try{
                    // The package lookup result is only logged on failure; the start and bind
                    // steps below run either way.
                    context.getPackageManager().getPackageInfo("com.mdid.msa",0);
                }catch (Exception e){
                    Logger2.log("ZTEDeviceIDHelper", e.getMessage());
                }
                // The caller's package name goes in both intents below under
                // "com.bun.msa.param.pkgname".
                String zteName = context.getPackageName();
                Intent zteIntent = new Intent();
                zteIntent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaKlService");
                zteIntent.setAction("com.bun.msa.action.start.service");
                zteIntent.putExtra("com.bun.msa.param.pkgname",zteName);
                try {
                    zteIntent.putExtra("com.bun.msa.param.runinset",true);
                    // The start request is sent before binding; a failure is logged and binding is
                    // still attempted.
                    context.startService(zteIntent);
                }catch (Exception e){
                    Logger2.log("ZTEDeviceIDHelper",e.getMessage());
                }
                Intent zteBindIntent = new Intent();
                zteBindIntent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaIdService");
                zteBindIntent.setAction("com.bun.msa.action.bindto.service");
                zteBindIntent.putExtra("com.bun.msa.param.pkgname",zteName);
                // Binds to a different service class in the same package than the one started
                // above, then follows the poll and unbind pattern.
                if (context.bindService(zteBindIntent, zteServiceHolder.connection, 1)) {
                    try {
                        IBinder zteBinder = zteServiceHolder.binderQueue.poll(1, TimeUnit.SECONDS);
                        if (zteBinder != null) {
                            result = new ZteDeviceIdProxy(zteBinder).getOaid();
                        }
                    } catch (Exception e) {
                        Logger2.log("ZTEDeviceIDHelper", e.getMessage());
                    } finally {
                        try {
                            context.unbindService(zteServiceHolder.connection);
                        } catch (Exception e2) {
                            Logger2.log("ZTEDeviceIDHelper", e2.getMessage());
                        }
                    }
                }
                break;
            case 2:
                HuaweiServiceConnection huaweiServiceConnection = new HuaweiServiceConnection();
                // Binding a service needs an explicit target on current Android releases, so the
                // action intent is pinned to a package with setPackage.
                Intent huaweiIntent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
                huaweiIntent.setPackage("com.huawei.hwid");
                if (context.bindService(huaweiIntent, huaweiServiceConnection.connection, 1)) {
                    try {
                        IBinder huaweiBinder = huaweiServiceConnection.binderQueue.poll(1L, TimeUnit.SECONDS);
                        if (null != huaweiBinder) {

                            result = new HuaweiDeviceIdProxy(huaweiBinder).getOaid();
                        }
                    } catch (Exception e2) {
                        Logger2.log("HWDeviceIDHelper",e2.getMessage());
                    } finally {
                        try {
                            context.unbindService(huaweiServiceConnection.connection);
                        } catch (Exception e9) {
                            Logger2.log("HWDeviceIDHelper",e9.getMessage());
                        }
                    }
                }
                break;
            case 6:
                // Delegates entirely to a helper with no local timeout or handling.
                result = new MotorolaDeviceIdHelper().getOaid(context);
                break;
            case 5:
                Uri meizuUri = Uri.parse("content://com.meizu.flyme.openidsdk/");
                String meizuOaid = null;
                Cursor cursor;
                try {
                    // "oaid" is passed as the only selection argument; no projection or selection
                    // string is given.
                    cursor = context.getContentResolver().query(meizuUri,null,null,new String[]{"oaid"},null);
                    if (cursor != null && !cursor.isClosed()){
                        cursor.moveToFirst();
                        int valueIndex = cursor.getColumnIndex("value");
                        // A column must be found at a position above 0 to be read.
                        if (valueIndex>0){
                            meizuOaid = cursor.getString(valueIndex);
                        }
                        int codeIndex = cursor.getColumnIndex("code");
                        if (codeIndex>0){
                            // The code and expiry values are read but not kept, so they do not
                            // affect the result.
                            cursor.getInt(codeIndex);
                        }
                        int expiredIndex = cursor.getColumnIndex("expired");
                        if (expiredIndex>0){
                            cursor.getLong(expiredIndex);
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    // Breaking here skips the assignment below, so any failure during the query or
                    // read returns the empty result.
                    break;
                }
                // the read value is returned even when closing the cursor fails
                result = meizuOaid;
                try {
                    cursor.close();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Empty unless the chosen branch read a value; a provider can also return null through the
        // direct assignments.
        return result;
    }
}
