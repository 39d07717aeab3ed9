package com.torlanix.stub.server

import kotlin.random.Random
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * The phone login's endpoints over "loginCountries" (country code, alias, profile id), "loginPhones" (a phone's
 * member), "loginRegistration" (the shop's registration settings), "loginRegisterCoupons" (coupons bound to a new
 * member), "loginResendLimit" (resends per channel) and "loginSmsCodes" (the codes sent: one per phone, with its
 * token and resend counts). A right code logs the phone's member in (the member cookie "auth"), registering a new
 * member for an unknown phone, or binds the phone to the logged-in member; a code is good once.
 */
fun installLoginRoutes(server: ShopServer) {
    val data = server.data
    fun answer(code: String, message: String = "", build: JsonObjectBuilder.() -> Unit = {}) =
        ShopServer.Response.json(buildJsonObject { put("ReturnCode", code); put("Message", message); build() })
    fun body(req: ShopServer.Request) = req.json.jsonObject
    fun JsonObject.samePhone(other: JsonObject) = text("CountryCode") == other.text("CountryCode") && text("Phone") == other.text("Phone")
    fun sent(phone: JsonObject) = data.list("loginSmsCodes").firstOrNull { it.samePhone(phone) }
    fun keepSent(entry: JsonObject?, phone: JsonObject) {
        data["loginSmsCodes"] = JsonArray(data.list("loginSmsCodes").filterNot { it.samePhone(phone) } + listOfNotNull(entry))
    }
    fun newCode() = Random.nextInt(1000, 10000).toString()

    server.route("POST", "/api/shops/{shopId}/login/sms/send") { req ->
        val phone = body(req)
        val country = data.find("loginCountries", "CountryCode", phone.text("CountryCode").orEmpty())
            ?: return@route answer("API0002", "This country code is not supported.")
        if (phone.text("Phone").orEmpty().length < 6) return@route answer("API0002", "Please enter a valid mobile number.")
        val token = java.util.UUID.randomUUID().toString()
        keepSent(buildJsonObject {
            put("CountryCode", phone.text("CountryCode")); put("Phone", phone.text("Phone")); put("Code", newCode())
            put("Token", token); put("Sms", 1); put("Voice", 0)
        }, phone)
        val registration = data["loginRegistration"]!!.jsonObject
        answer("API0001") {
            putJsonObject("Data") {
                put("Token", token)
                put("AliasCode", country.text("AliasCode"))
                put("CountryProfileId", country["CountryProfileId"]!!)
                putJsonObject("RegistrationSetting") {
                    put("IsEnableOptInSplit", registration["IsEnableOptInSplit"]!!); put("IsDefaultOptIn", registration["IsDefaultOptIn"]!!)
                }
                // A phone of no member registers: the fields the shop asks new members for.
                put("MustFillFields", if (data.list("loginPhones").any { it.samePhone(phone) }) JsonArray(emptyList()) else registration["MustFillFields"]!!)
            }
        }
    }
    server.route("POST", "/api/shops/{shopId}/login/sms/resend") { req ->
        val phone = body(req)
        val entry = sent(phone) ?: return@route answer("API0002", "Please ask for a code first.")
        val channel = if (phone.text("Channel") == "Voice") "Voice" else "Sms"
        val count = entry[channel]!!.jsonPrimitive.int
        if (count >= data["loginResendLimit"]!!.jsonPrimitive.int) return@route answer("API0003", "Too many requests for this number.")
        keepSent(JsonObject(entry + mapOf(channel to JsonPrimitive(count + 1), "Code" to JsonPrimitive(newCode()))), phone)
        answer("API0001")
    }
    server.route("POST", "/api/shops/{shopId}/login/sms/verify") { req ->
        val request = body(req)
        val entry = sent(request)?.takeIf { it.text("Token") == request.text("Token") }
            ?: return@route answer("API0003", "The code has expired. Please ask for a new one.")
        if (entry.text("Code") != request.text("Code")) return@route answer("API0002", "The code is wrong. Please check it and try again.")
        keepSent(null, request)
        val phoneRow = buildJsonObject { put("CountryCode", request.text("CountryCode")); put("Phone", request.text("Phone")) }
        if (request.text("SmsVerifyType")?.startsWith("BindPhone") == true) {
            val member = req.cookies["auth"]?.removePrefix("member-") ?: return@route answer("API0002", "Please log in first.")
            data["loginPhones"] = JsonArray(data.list("loginPhones").filterNot { it.samePhone(request) } + JsonObject(phoneRow + ("MemberCode" to JsonPrimitive(member))))
            return@route answer("API0001") { putJsonObject("Data") { put("MemberCode", member); put("Status", "BindPhone") } }
        }
        val known = data.list("loginPhones").firstOrNull { it.samePhone(request) }?.text("MemberCode")
        val memberCode = known ?: "M%04d".format(data.list("members").size + 1)
        var binding: String? = null
        if (known == null) {
            val coupons = data["loginRegisterCoupons"] as JsonArray
            data["members"] = JsonArray(data.list("members") + buildJsonObject {
                put("MemberCode", memberCode); put("RegisterType", "New"); put("RefereeCode", request.text("RefereeCode")); put("Coupons", coupons)
            })
            data["loginPhones"] = JsonArray(data.list("loginPhones") + JsonObject(phoneRow + ("MemberCode" to JsonPrimitive(memberCode))))
            binding = if (coupons.isEmpty()) "Empty" else "Success"
        }
        ShopServer.Response(200, buildJsonObject {
            put("ReturnCode", "API0001"); put("Message", "")
            putJsonObject("Data") { put("MemberCode", memberCode); put("Status", if (known == null) "Register" else "Login"); put("CouponBinding", binding) }
        }.toString(), headers = mapOf("Set-Cookie" to "auth=member-$memberCode; Path=/"))
    }
    server.route("GET", "/V2/Member/RegisterReminder") {
        val page = data["loginRegistration"]!!.jsonObject
        ShopServer.Response.html("<html><body><h3>${page.text("ReminderTitle")}</h3><p>${page.text("ReminderText")}</p></body></html>")
    }
    server.route("POST", "/api/shops/{shopId}/members/password") { req ->
        val member = req.cookies["auth"]?.removePrefix("member-") ?: return@route answer("API0002", "Please log in first.")
        if (body(req).text("Password").orEmpty().length < 6) return@route answer("API0002", "A password has at least 6 characters.")
        data["loginPasswords"] = JsonArray(data.list("loginPasswords").filterNot { it.text("MemberCode") == member } + buildJsonObject { put("MemberCode", member) })
        answer("API0001")
    }
}
