package ad.status

import ad.task.entry.AppEnv
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.annotation.WorkerThread
import androidx.core.content.FileProvider
import com.wellenex.skin.opt.data.dao.AdStatusDao
import com.wellenex.skin.opt.state.DownloadState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 广告下载任务的状态信息
 * 状态：初始，下载中，安装，打开
 */
data class AdStatusInfo(
    val taskId:String,
    var state: DownloadState,

    /**
     * 应用包名
     */
    var packageName:String?,

    /**
     * app名
     */
    var appName:String?,

    /**
     * 图标Url
     */
    var iconUrl:String?,

    /**
     * 下载URL
     */
    var downloadUrl:String?,
    /**
     * sdk包路径
     */
    var sdkPath: String?,

    /**
     * 手工包路径
     */
    var manualPath:String?,

    /**
     * 奖励
     */
    var reward:String?,
    /**
     * 留存奖励
     */
    var retentionReward:String?,

    /**
     * 留存奖励时间
     */
    var retentionRewardTime:String?,
    var msg:String? = null,
){
    /**
     * 安装apk，手工包优先于sdk包
     */
    fun install(context:Activity):Boolean {
        var filePath = ""
        if (!sdkPath.isNullOrBlank() && File(sdkPath as String).exists()){
            filePath = sdkPath as String
        }
        // Checked after the SDK path so that, when both files exist, the manual path overwrites it
        // and wins. If neither exists, filePath stays empty; from Android 7.0 on the provider has
        // no URI for it and the method returns false.
        if (!manualPath.isNullOrBlank() && File(manualPath as String).exists()){
            filePath = manualPath as String
        }

        try {
            val intent = Intent(Intent.ACTION_VIEW)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判断版本大于等于7.0
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION // 给目标应用一个临时授权
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // If getUriForFile throws, for example because the file lies outside the
                // provider's configured paths, no intent is started and the method returns false.
                try {
                    // 生成的文件转换为 Uri，这里使用 FileProvider
                    val uriForFile = FileProvider.getUriForFile(context, AppEnv.context().packageName +".TTFileProvider", File(filePath))
                    intent.action = Intent.ACTION_VIEW
                    intent.setDataAndType(
                        uriForFile,
                        "application/vnd.android.package-archive"
                    )
                }catch (e:Exception){
                    e.printStackTrace()
                    return false
                }
            } else {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.setDataAndType(Uri.fromFile(File(filePath)), "application/vnd.android.package-archive")
            }
            // Any failure to start the activity is caught, and the method returns false.
            context.startActivity(intent)
            return true
        } catch (e: Exception){
            return false
        }
    }

    /**
     * 应用是否已安装
     */
    fun isFileInstall():Boolean {
        if (packageName == null) return false
        val packageManager = AppEnv.context().packageManager  // 获取包管理器
        // This checks for a launchable activity rather than a bare install, so an installed
        // package with no launcher entry counts as not installed.
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName as String)
        return launchIntent != null
    }

    /**
     * 下载路径是否有效
     */
    fun isFileValid():Boolean{
        if (!sdkPath.isNullOrBlank() && File(sdkPath as String).exists())
            return true
        if (!manualPath.isNullOrBlank() && File(manualPath as String).exists())
            return true

        return false
    }

    /**
     * 启动app
     */
    fun startApp(context:Activity): Boolean {
        val packageName = packageName?:return false
        return try {
            val pkgManager = AppEnv.context().packageManager  // 获取包管理器
            // getLaunchIntentForPackage may return null. startActivity then throws, and the catch
            // turns that into false.
            var intent = pkgManager.getLaunchIntentForPackage(packageName)
            context.startActivity(intent)
            true
        }catch (e:Exception){
            false
        }
    }

    override fun toString(): String {
        return "AdStatusInfo(taskId='$taskId', state=$state, packageName=$packageName, appName=$appName, iconUrl=$iconUrl, downloadUrl=$downloadUrl, sdkPath=$sdkPath, manualPath=$manualPath, reward=$reward, retentionReward=$retentionReward, retentionRewardTime=$retentionRewardTime)"
    }



    fun updateManual(manualPath: String?){
        // The field is assigned before the save is launched, so a read right after this call sees
        // the new manualPath.
        this.manualPath = manualPath
        GlobalScope.launch {
            AdStatusDao.save(this@AdStatusInfo)
        }
    }

    /**
     * The fields are set synchronously, before the save. The callback runs only after the DAO save
     * finishes, on the dispatcher passed to the inner launch.
     */
    fun updateSDKInfo(packageName:String?, appName:String?, iconUrl:String?, downloadUrl:String?, sdkPath: String?, callback:(()->Unit)? = null) {
        this@AdStatusInfo.packageName = packageName
        this@AdStatusInfo.appName = appName
        this@AdStatusInfo.iconUrl = iconUrl
        this@AdStatusInfo.downloadUrl = downloadUrl
        this@AdStatusInfo.sdkPath = sdkPath
        GlobalScope.launch {
            AdStatusDao.save(this@AdStatusInfo)
            launch(Dispatchers.Main) {
                callback?.invoke()
            }
        }
    }




    /**
     * 下载状态
     */
    @WorkerThread
    fun updateState(state: DownloadState) {
        this.state = state
        // The state is changed in memory first and then persisted by taskId, using only its code.
        AdStatusDao.updateState(taskId,state.code)
    }
}
