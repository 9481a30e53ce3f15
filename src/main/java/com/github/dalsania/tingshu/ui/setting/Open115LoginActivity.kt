/*
 * Runs a device-code QR login: it creates a random verifier, sends its hashed challenge to get a
 * QR payload, shows that payload as a QR image, and polls the scan status until the user
 * authorizes. It then trades the uid and verifier for tokens stored in Prefs. authDeviceCode
 * starts the chain and calls qrcodeStatus, which reschedules itself through pollTask on msgText
 * and calls getAccessToken when the status is 2. codeVerifier is shared state: the value hashed
 * for the challenge must be the one later sent in the token request, so a refresh replaces both
 * together. getUserInfo runs on its own with any saved token and only fills in the user line.
 */
package com.github.dalsania.tingshu.ui.setting

import android.os.Bundle
import android.util.Base64
import android.view.View
import com.bumptech.glide.Glide
import com.github.dalsania.tingshu.databinding.ActivityOpen115Binding
import com.github.dalsania.tingshu.extensions.betterToast
import com.github.dalsania.tingshu.ui.BaseActivity
import com.github.dalsania.tingshu.utils.Prefs
import com.github.dalsania.tingshu.widget.MyException
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.json.jsonDeserializer
import com.github.kittinunf.fuel.rx.rxResponseObject
import timber.log.Timber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Locale
import org.json.JSONObject
import qrcode.QRCode

//115开放平台
class Open115LoginActivity : BaseActivity() {
    private lateinit var binding: ActivityOpen115Binding

    /**
     * Holds the device-code request, the current status poll and the token request; authDeviceCode
     * and qrcodeStatus clear it, dropping whatever it held at that moment.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }
    /**
     * Kept apart from compositeDisposable so the clear calls made on refresh and before each poll
     * never cancel the user-info request.
     */
    private val userInfoDisposable by lazy { CompositeDisposable() }

    private val APPID = "YOUR_APP_ID"
    /**
     * Read once when the activity is constructed, so a later change to Prefs.open115BaseUrl only
     * applies to a new instance.
     */
    private val BASE_URL = Prefs.open115BaseUrl

    /**
     * Set by authDeviceCode before the challenge is computed and read back by getAccessToken; a
     * refresh replaces it, so only the verifier behind the latest QR code is sent.
     */
    private var codeVerifier: String = ""

    /** The status poll waiting to run; a refresh or leaving the screen takes it off. */
    private var pollTask: Runnable? = null

    /**
     * Requests a QR code at once and also tries to show the user tied to any saved access token;
     * the refresh button re-runs only the QR request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOpen115Binding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.refreshButton.setOnClickListener {
            authDeviceCode()
        }
        authDeviceCode()
        getUserInfo()
    }

    private fun authDeviceCode() {
        // Cancels any device-code request or status poll still in flight or waiting, so a refresh
        // starts over with a fresh verifier.
        compositeDisposable.clear()
        binding.msgText.removeCallbacks(pollTask)
        codeVerifier = generateCodeVerifier()
        // Whatever the verifier length, SHA-256 yields 32 bytes, which encode to a 43-character
        // challenge; the method sent below must name the same hash used here.
        val codeChallenge = calculateCodeChallenge(codeVerifier)
        val params = listOf(
            "client_id" to APPID,
            "code_challenge" to codeChallenge,
            "code_challenge_method" to "sha256"
        )
        // A successful response yields the QR payload plus uid, time and sign; those three
        // identify the session for every status poll, and uid is reused later for the token
        // request.
        Fuel.post("${Prefs.open115PassportUrl}/open/authDeviceCode", params)
            .header("Content-Type" to "application/x-www-form-urlencoded")
            .rxResponseObject(jsonDeserializer())
            // A mapped error code fails the request here, so it reaches onError.
            .doOnSuccess { checkCode(it.obj().getInt("code")) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = {
                    val result = it.obj()
                    val errno = result.getInt("errno")
                    val state = result.getInt("state")
                    val message = result.getString("message")
                    val error = result.getString("error")
                    val data = result.getJSONObject("data")
                    val uid = data.getString("uid")
                    val qrcode = data.getString("qrcode")
                    val sign = data.getString("sign")
                    val time = data.getLong("time")

                    generateQRCode(qrcode)
                    qrcodeStatus(uid, time, sign)
                },
                onError = {
                    it.printStackTrace()
                    betterToast(this, "获取二维码失败！请稍后重试")
                }
            ).addTo(compositeDisposable)
    }

    // code_challenge: URL-safe Base64 (no padding, no wrap) of the verifier's digest
    private fun calculateCodeChallenge(codeVerifier: String, method: String = "sha256"): String {
        // The name is lowercased with Locale.ROOT, so "SHA256" also selects SHA-256, and any other
        // name throws. Digest sizes give challenge lengths of 43 characters for SHA-256 (32
        // bytes), 27 for SHA-1 (20 bytes) and 22 for MD5 (16 bytes), with '-' and '_' in place of
        // '+' and '/'.
        return when (method.lowercase(Locale.ROOT)) {
            "sha256" -> {
                val digest = MessageDigest.getInstance("SHA-256")
                val hash = digest.digest(codeVerifier.toByteArray(Charsets.UTF_8))
                Base64.encodeToString(hash, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
            }

            "sha1" -> {
                val digest = MessageDigest.getInstance("SHA-1")
                val hash = digest.digest(codeVerifier.toByteArray(Charsets.UTF_8))
                Base64.encodeToString(hash, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
            }

            "md5" -> {
                val digest = MessageDigest.getInstance("MD5")
                val hash = digest.digest(codeVerifier.toByteArray(Charsets.UTF_8))
                Base64.encodeToString(hash, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
            }

            else -> throw IllegalArgumentException("Unsupported hash method: $method")
        }
    }

    /**
     * Called inside doOnSuccess, so the exception it throws turns a successful HTTP response into
     * an Rx error carrying the mapped message. Codes not in errorCodeMap, such as 0, pass through,
     * and the response is handled as a success.
     */
    private fun checkCode(code: Int) {
        if (errorCodeMap.containsKey(code)) {
            throw MyException(errorCodeMap[code]!!)
        }
    }

    /**
     * Keys are the response's code field; values are the user-facing messages that MyException
     * carries to onError. It is built when the activity object is created, before any request can
     * reach checkCode.
     */
    private val errorCodeMap = mapOf(
        40100000 to "参数缺失",
        40101017 to "用户验证失败",
        40110000 to "请求异常需要重试",
        40140100 to "client_id 错误",
        40140101 to "code_challenge 必填",
        40140102 to "code_challenge_method 必须是 sha256、sha1、md5 之一",
        40140103 to "sign 必填",
        40140104 to "sign 签名失败",
        40140105 to "生成二维码失败",
        40140106 to "APP ID 无效",
        40140107 to "应用不存在",
        40140108 to "应用未审核通过",
        40140109 to "应用已被停用",
        40140110 to "应用已过期",
        40140111 to "APP Secret 错误",
        40140112 to "code_verifier 长度要求43~128位",
        40140113 to "code_verifier 验证失败",
        40140114 to "refresh_token 格式错误（防篡改）",
        40140115 to "refresh_token 签名校验失败（防篡改）",
        40140116 to "refresh_token 无效（已解除授权）",
        40140117 to "access_token 刷新太频繁",
        40140118 to "开发者认证已过期",
        40140119 to "refresh_token 已过期",
        40140120 to "refresh_token 检验失败（防篡改）",
        40140121 to "access_token 刷新失败",
        40140122 to "超出授权应用个数上限",
        40140123 to "access_token 格式错误（防篡改）",
        40140124 to "access_token 签名校验失败（防篡改）",
        40140125 to "access_token 无效（已过期或者已解除授权）",
        40140126 to "access_token 校验失败（防篡改）",
        40140127 to "response_type 错误",
        40140128 to "redirect_uri 缺少协议",
        40140129 to "redirect_uri 缺少域名",
        40140130 to "没有配置重定向域名",
        40140131 to "redirect_uri 非法域名",
        40140132 to "grant_type 错误",
        40140133 to "client_secret 验证失败",
        40140134 to "授权码 code 验证失败",
        40140135 to "client_id 验证失败",
        40140136 to "redirect_uri 验证失败（防MITM）"
    )

    /**
     * Builds a PKCE-style verifier: the length is 43 plus a value in 0..85, so 43 to 128
     * characters, which matches the range named in errorCodeMap. Each character is drawn from 66
     * allowed characters (26 + 26 + 10 + 4).
     */
    private fun generateCodeVerifier(): String {
        val allowedChars = ('a'..'z') + ('A'..'Z') + ('0'..'9') + listOf('-', '.', '_', '~')
        val random = SecureRandom()
        val length = 43 + random.nextInt(128 - 43 + 1)
        return (1..length)
            .map { allowedChars[random.nextInt(allowedChars.size)] }
            .joinToString("")
    }

    /**
     * Renders the payload as a square-module QR image to bytes and lets Glide decode them into the
     * image view. The hint asks the user to keep the page open, since onDestroy cancels polling.
     */
    private fun generateQRCode(qrcode: String) {
        val bytes = QRCode.ofSquares()
            .build(qrcode)
            .render()
            .getBytes()

        Glide.with(this).load(bytes).into(binding.qrcodeImage)

        binding.msgText.text = "扫码登录，请不要关闭本页面直到扫码成功！"
    }

    /**
     * Exchanges the scanned session's uid and the current codeVerifier for tokens. On success it
     * saves the access token, the refresh token and an absolute expiry in milliseconds, then
     * closes the screen.
     */
    private fun getAccessToken(uid: String) {
        val params = listOf(
            "uid" to uid,
            "code_verifier" to codeVerifier,
        )

        // Expiry is stored as now plus expires_in seconds times 1000; for example, expires_in 7200
        // gives a time 7,200,000 ms ahead.
        Fuel.post("${Prefs.open115PassportUrl}/open/deviceCodeToToken", params)
            .header("Content-Type" to "application/x-www-form-urlencoded")
            .rxResponseObject(jsonDeserializer())
            // A mapped error code fails the request here, so it reaches onError.
            .doOnSuccess { checkCode(it.obj().getInt("code")) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = {
                    val data = it.obj().getJSONObject("data")
                    val accessToken = data.getString("access_token")
                    Prefs.open115AccessToken = accessToken
                    val refreshToken = data.getString("refresh_token")
                    Prefs.open115RefreshToken = refreshToken
                    val expiresIn = data.getInt("expires_in")
                    Prefs.open115ExpireTime = System.currentTimeMillis() + expiresIn * 1000
                    betterToast(this, "登录成功！")
                    finish()
                },
                onError = {
                    it.printStackTrace()
                    betterToast(this, "获取token失败！请稍后重试")
                }
            ).addTo(compositeDisposable)
    }

    /**
     * Shows the saved user only when a token exists; with an empty token it returns before any
     * request, leaving userText as the layout set it. Any failure, including a mapped code, hides
     * userText.
     */
    private fun getUserInfo() {
        val token = Prefs.open115AccessToken
        if (token.isEmpty()) {
            Timber.i("open115555: empty token")
            return
        }
        // Uses BASE_URL, while the login calls use the passport and QR URLs read from Prefs at
        // call time.
        val url = "$BASE_URL/open/user/info"
        Timber.i("open115555: url: $url")
        Fuel.get(url)
            .header(
                "authorization" to "Bearer $token",
            )
            .rxResponseObject(jsonDeserializer())
            // A mapped error code fails the request here, so it reaches onError.
            .doOnSuccess { checkCode(it.obj().getInt("code")) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = {
                    val data = it.obj()

                    Timber.i("open115555: $data")

                    val message = data.getString("message")


                    val userInfo = data.getJSONObject("data")
                    val userId: String = userInfo.getString("user_id")
                    val userName: String = userInfo.getString("user_name")
                    val vipInfo: JSONObject = userInfo.getJSONObject("vip_info")
                    val levelName: String = vipInfo.getString("level_name")
                    val expire: Int = vipInfo.getInt("expire")

                    binding.userText.visibility = View.VISIBLE
                    binding.userText.text = "用户名：$userName\nvip等级：$levelName"
                },
                onError = {
                    binding.userText.visibility = View.GONE
                    it.printStackTrace()
                }
            ).addTo(userInfoDisposable)

    }

    /**
     * Performs one status request for the QR session. Each call clears compositeDisposable first,
     * so only the newest poll is held. The 120000 ms connect and read timeouts allow a single
     * response up to two minutes before onError reports the failure.
     */
    private fun qrcodeStatus(uid: String, time: Long, sign: String) {
        val params = listOf(
            "uid" to uid,
            "time" to time,
            "sign" to sign
        )

        compositeDisposable.clear()
        Fuel.get("${Prefs.open115QrcodeUrl}/get/status/", params)
            .timeout(120000)
            .timeoutRead(120000)
            .rxResponseObject(jsonDeserializer())
            // A mapped error code fails the request here, so it reaches onError.
            .doOnSuccess { checkCode(it.obj().getInt("code")) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = {
                    val data = it.obj()
                    val state = data.getInt("state")
                    val message = data.getString("message")

                    val statusData = data.getJSONObject("data")
                    val msg = statusData.optString("msg")
                    val status = statusData.optInt("status")
                    val version = statusData.optString("version")

                    when (status) {
                        // For status 0, state 1 means the code is still waiting, so another poll
                        // is scheduled 1000 ms later. Any other state shows the expired text, and
                        // polling stops until the user refreshes.
                        0 -> {
                            if (state == 1) {
                                //轮询
                                binding.msgText.text = "轮询中..."
                                // Stored in pollTask so that authDeviceCode and onDestroy can
                                // remove it before it fires.
                                pollTask = Runnable { qrcodeStatus(uid, time, sign) }
                                binding.msgText.postDelayed(pollTask, 1000)
                            } else {
                                binding.msgText.text = "二维码失效，请刷新重试"
                            }
                        }

                        // For status 1, the server's msg is shown and polling continues at the
                        // same one-second pace.
                        1 -> {
                            //扫码
                            binding.msgText.text = msg
                            pollTask = Runnable { qrcodeStatus(uid, time, sign) }
                            binding.msgText.postDelayed(pollTask, 1000)
                        }

                        // For status 2, polling stops and the token exchange begins. Any status
                        // outside 0 to 2 matches no branch, which also ends polling.
                        2 -> {
                            //授权登录
                            getAccessToken(uid)
                        }
                    }
                },
                onError = {
                    it.printStackTrace()
                    if (it is MyException) {
                        // MyException carries the mapped message from errorCodeMap. Every other
                        // failure, including the two-minute timeout, gets the generic timeout
                        // text, and no further poll is scheduled in either case.
                        betterToast(this, it.message)
                    } else {
                        betterToast(this, "超时，请刷新重试")
                    }
                }
            ).addTo(compositeDisposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing both containers and the waiting poll stops pending responses from touching
        // views after the activity is destroyed.
        compositeDisposable.clear()
        userInfoDisposable.clear()
        binding.msgText.removeCallbacks(pollTask)
    }

    /**
     * Up navigation just closes this screen before the default handling runs.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }
}
