/*
 * Declares the server endpoints the app calls, as a Retrofit interface: each method is a POST to
 * the path in its annotation, and each reply is parsed into a Result wrapper around a model type
 * and delivered as an RxJava Observable. Callers build the RequestBody themselves, so the
 * interface fixes neither the encoding nor the fields of a request. Only uploadFile differs: it
 * sends a multipart file part and passes type as a URL query parameter. Nothing is shared between
 * calls here; the base URL, converters and call adapter come from the Retrofit instance that
 * creates the implementation.
 */
package app.api2

import com.renmevo.medicalkit.data.model.ContentList
import com.renmevo.medicalkit.data.model.FamilyList
import com.renmevo.medicalkit.data.model.FileInfo
import com.renmevo.medicalkit.data.model.HelperInfo
import com.renmevo.medicalkit.data.model.KitInfo
import com.renmevo.medicalkit.data.model.MedicalInfo
import com.renmevo.medicalkit.data.model.MessageInfo
import com.renmevo.medicalkit.data.model.PersonInfo
import com.renmevo.medicalkit.data.model.PharmacyInfo
import com.renmevo.medicalkit.data.model.PlanCurrentInfo
import com.renmevo.medicalkit.data.model.PlanDetailsList
import com.renmevo.medicalkit.data.model.PlanInfo
import com.renmevo.medicalkit.data.model.ReadNumber
import com.renmevo.medicalkit.data.model.UserInfo
import com.renmevo.medicalkit.data.model.VersionInfo
import com.renmevo.medicalkit.network.bean.Result
import io.reactivex.rxjava3.core.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Every path starts with a slash, so Retrofit resolves it against the host of the base URL and
 * drops any path segment the base URL carries. ContentList is returned by the methods whose paths
 * end in /page, except queryPhysicalTruthPage, which returns a plain List. Every add, delete and
 * update method answers with Result<String> rather than the changed object, so callers must query
 * again to see new state. Because the return type is Observable, a request is sent only when
 * something subscribes, and each new subscription sends it again.
 */
interface ApiService {
    //登录
    @POST("/xyx/login")
    fun login(@Body data: RequestBody): Observable<Result<UserInfo>>

    //发送验证码
    @POST("/xyx/login/send/verificationcode")
    fun sendVerificationCode(@Body data: RequestBody): Observable<Result<String>>

    //微信登录
    @POST("/xyx/login/client/wechat/android")
    fun loginWithWechat(@Body data: RequestBody): Observable<Result<UserInfo>>

    //绑定手机
    @POST("/xyx/login/clinetBindingPhone")
    fun bindPhone(@Body data: RequestBody): Observable<Result<UserInfo>>



    //修改用户名
    @POST("/xyx/plat/user/updateName")
    fun updateUserName(@Body data: RequestBody): Observable<Result<String>>

    //修改头像
    @POST("/xyx/plat/user/updateHeadPortrait")
    fun updateHeadPortrait(@Body data: RequestBody): Observable<Result<String>>

    //查询版本
    @POST("/xyx/plat/versions/queryRenewal")
    fun queryVersionRenewal(@Body data: RequestBody): Observable<Result<VersionInfo>>

    //添加日志
    @POST("/xyx/appStarting/add")
    fun addAppStarting(@Body data: RequestBody): Observable<Result<String>>

    //上传文件
    @POST("/xyx/file/add")
    @Multipart
    fun uploadFile(@Query("type") type: Int, @Part file: MultipartBody.Part): Observable<Result<FileInfo>>





    //注销
    @POST("/xyx/logoff")
    fun logoff(@Body data: RequestBody): Observable<Result<String>>

    //药方记录 ，查询列表
    @POST("/xyx/yaofang/query")
    fun queryPharmacy(@Body data: RequestBody): Observable<Result<List<PharmacyInfo>>>




    //用药助手 ，查询列表
    @POST("/xyx/consumer/helper/page")
    fun queryHelperPage(@Body data: RequestBody): Observable<Result<ContentList<HelperInfo>>>


    //未读信息 ，查询是否有未读内容
    @POST("/xyx/consumer/family/member/queryReadNumber")
    fun queryReadNumber(@Body data: RequestBody): Observable<Result<ReadNumber>>

    //未读信息 ，更新已读
    @POST("/xyx/consumer/family/member/updateRead")
    fun updateRead(@Body data: RequestBody): Observable<Result<String>>


    //重置mac
    @POST("/xyx/consumer/mac/reset")
    fun resetMac(@Body data: RequestBody): Observable<Result<String>>

    //kit ，查询列表
    @POST("/xyx/consumer/mac/page")
    fun queryKitPage(@Body data: RequestBody): Observable<Result<ContentList<KitInfo>>>

    //kit ，添加
    @POST("/xyx/consumer/mac/add")
    fun addKit(@Body data: RequestBody): Observable<Result<String>>

    //kit ，删除
    @POST("/xyx/consumer/mac/delete")
    fun deleteKit(@Body data: RequestBody): Observable<Result<String>>

    //kit ，查询
    @POST("/xyx/consumer/mac/queryAly")
    fun queryKitAly(@Body data: RequestBody): Observable<Result<KitInfo>>

    //kit ，修改名称
    @POST("/xyx/consumer/mac/updateName")
    fun updateKitName(@Body data: RequestBody): Observable<Result<String>>




    //drug ，查询列表
    @POST("/xyx/consumer/drug/page")
    fun queryDrugPage(@Body data: RequestBody): Observable<Result<ContentList<MedicalInfo>>>

    //drug ，添加
    @POST("/xyx/consumer/drug/add")
    fun addDrug(@Body data: RequestBody): Observable<Result<String>>

    //drug ，删除
    @POST("/xyx/consumer/drug/delete")
    fun deleteDrug(@Body data: RequestBody): Observable<Result<String>>

    //drug ，按条码查询
    @POST("/xyx/consumer/drug/by/barCode")
    fun queryDrugByBarCode(@Body data: RequestBody): Observable<Result<MedicalInfo>>



    //project ，新增
    @POST("/xyx/consumer/project/add")
    fun addProject(@Body data: RequestBody): Observable<Result<String>>

    //project ，列表
    @POST("/xyx/consumer/project/page")
    fun queryProjectPage(@Body data: RequestBody): Observable<Result<ContentList<PlanInfo>>>





    //project ，实际执行项目，查询
    @POST("/xyx/consumer/project/physical/truth/query")
    fun queryPhysicalTruth(@Body data: RequestBody): Observable<Result<List<PlanCurrentInfo>>>

    //project ，实际执行项目 ，查询列表
    @POST("/xyx/consumer/project/physical/truth/page")
    fun queryPhysicalTruthPage(@Body data: RequestBody): Observable<Result<List<PlanDetailsList>>>

    //project ，实际执行项目 ，更新状态
    @POST("/xyx/consumer/project/physical/truth/updateState")
    fun updatePhysicalTruthState(@Body data: RequestBody): Observable<Result<String>>


    //project ，删除
    @POST("/xyx/consumer/project/delete")
    fun deleteProject(@Body data: RequestBody): Observable<Result<String>>

    //project ，更新项目
    @POST("/xyx/consumer/project/update")
    fun updateProject(@Body data: RequestBody): Observable<Result<String>>


    //反馈，添加
    @POST("/xyx/consumer/feedback/add")
    fun addFeedback(@Body data: RequestBody): Observable<Result<String>>


    //关心他人
    @POST("/xyx/consumer/family/member/queryAttention")
    fun queryAttentionList(@Body data: RequestBody): Observable<Result<List<PersonInfo>>>

    //消息
    @POST("/xyx/consumer/family/member/queryInvitationList")
    fun queryInvitationList(@Body data: RequestBody): Observable<Result<List<MessageInfo>>>

    //消息
    @POST("/xyx/consumer/family/member/queryBeInvitedList")
    fun queryBeInvitedList(@Body data: RequestBody): Observable<Result<List<MessageInfo>>>

    //关心他人
    @POST("/xyx/consumer/family/member/concern")
    fun concernMember(@Body data: RequestBody): Observable<Result<String>>

    //取消关心
    @POST("/xyx/consumer/family/member/unfollow")
    fun unfollowMember(@Body data: RequestBody): Observable<Result<String>>
    //更新分享状态
    @POST("/xyx/consumer/family/member/updateShareState")
    fun updateShareState(@Body data: RequestBody): Observable<Result<String>>
    //更新成员状态
    @POST("/xyx/consumer/family/member/updateState")
    fun updateMemberState(@Body data: RequestBody): Observable<Result<String>>



    //家庭 新增
    @POST("/xyx/consumer/family/add")
    fun addFamily(@Body data: RequestBody): Observable<Result<String>>

    //家庭 查询
    @POST("/xyx/consumer/family/query")
    fun queryFamily(@Body data: RequestBody): Observable<Result<FamilyList>>

    //家庭 解散
    @POST("/xyx/consumer/family/dissolve")
    fun dissolveFamily(@Body data: RequestBody): Observable<Result<String>>

    //家庭 退出
    @POST("/xyx/consumer/family/quit")
    fun quitFamily(@Body data: RequestBody): Observable<Result<String>>

    //邀请
    @POST("/xyx/consumer/family/member/invitation")
    fun sendInvitation(@Body data: RequestBody): Observable<Result<String>>

    //remove
    @POST("/xyx/consumer/family/member/delete")
    fun deleteMember(@Body data: RequestBody): Observable<Result<String>>

}
