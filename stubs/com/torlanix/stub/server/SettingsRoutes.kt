package com.torlanix.stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * The referee pickers' endpoints over "refereeLocations" (the stores, their coordinates and employee ids),
 * "refereeEmployees" (names by id) and "refereeBindings" (one binding per device GUID, with the member logged in
 * when it was made, whose referee the side bar's referee-info reads); the settings' consent to
 * SMS offers ("smsPromotionMembers", by the member cookie) and the shop's pages ("settingsPages": title and text
 * by path, and the member whose cookie came with the request).
 */
fun installSettingsRoutes(server: ShopServer) {
    val data = server.data
    fun answer(code: String, message: String = "", build: (kotlinx.serialization.json.JsonObjectBuilder.() -> Unit) = {}) =
        ShopServer.Response.json(buildJsonObject { put("ReturnCode", code); put("Message", message); build() })
    fun locationsOf(shopId: String?) = data.list("refereeLocations").filter { it.text("ShopId") == shopId }
    fun employee(id: Int?) = data.list("refereeEmployees").firstOrNull { it["EmployeeId"]?.jsonPrimitive?.intOrNull == id }

    server.route("POST", "/api/shops/{shopId}/members/sms-promotion") { req ->
        val member = req.cookies["auth"].orEmpty()
        if (member.isEmpty()) return@route answer("API0002", "Please log in first.")
        if (data.list("smsPromotionMembers").none { it.text("Member") == member }) {
            data["smsPromotionMembers"] = JsonArray(data.list("smsPromotionMembers") + buildJsonObject { put("Member", member) })
        }
        answer("API0001", "You will receive our offers by SMS.")
    }
    for (path in listOf("/V2/Legal", "/V2/ContactUs", "/V2/Feedback", "/V2/Member/Delete")) {
        server.route("GET", path) { req ->
            val page = data.find("settingsPages", "Path", path) ?: return@route ShopServer.Response.notFound(path)
            shopPage(page, req)
        }
    }
    server.route("GET", "/api/shops/{shopId}/referee/locations") { req ->
        val locations = locationsOf(req.pathParams["shopId"])
        if (locations.isEmpty()) return@route answer("API0002", "This shop has no referee stores.")
        answer("API0001") {
            putJsonObject("Datum") {
                putJsonArray("LocationList") {
                    locations.forEach { location ->
                        addJsonObject {
                            listOf("LocationId", "Name", "Latitude", "Longitude").forEach { key -> location[key]?.let { put(key, it) } }
                        }
                    }
                }
            }
        }
    }
    server.route("GET", "/api/shops/{shopId}/referee/locations/{locationId}/employees") { req ->
        val location = locationsOf(req.pathParams["shopId"]).firstOrNull { it.text("LocationId") == req.pathParams["locationId"] }
            ?: return@route answer("API0002", "This store is not a referee store.")
        answer("API0001") {
            putJsonObject("Datum") {
                putJsonArray("EmployeeList") {
                    location["EmployeeIds"]!!.jsonArray.mapNotNull { employee(it.jsonPrimitive.int) }.forEach { add(it) }
                }
            }
        }
    }
    server.route("POST", "/api/shops/{shopId}/referee/insert") { req ->
        val body = req.json.jsonObject
        val guid = body.text("Guid").orEmpty()
        val locationId = body["LocationId"]?.jsonPrimitive?.intOrNull
        val employeeId = body["EmployeeId"]?.jsonPrimitive?.intOrNull
        val location = locationsOf(req.pathParams["shopId"]).firstOrNull { it["LocationId"]?.jsonPrimitive?.int == locationId }
        val employee = employeeId?.let { id -> employee(id)?.takeIf { location?.get("EmployeeIds")!!.jsonArray.any { it.jsonPrimitive.int == id } } }
        if (location == null || (employeeId != null && employee == null)) return@route answer("API0002", "This referee cannot be found.")

        val bound = data.list("refereeBindings").firstOrNull { it.text("Guid") == guid }
        if (bound != null && bound["LocationId"]?.jsonPrimitive?.intOrNull == locationId && bound["EmployeeId"]?.jsonPrimitive?.intOrNull == employeeId) {
            return@route answer("API2002", "This is already your referee.")
        }
        val binding = buildJsonObject {
            put("Guid", guid)
            put("LocationId", locationId)
            put("EmployeeId", employeeId)
            put("NeedLogin", body["NeedLogin"]?.jsonPrimitive?.booleanOrNull ?: false)
            put("MemberCode", req.cookies["auth"]?.removePrefix("member-"))
        }
        data["refereeBindings"] = JsonArray(data.list("refereeBindings").filter { it.text("Guid") != guid } + binding)
        val referee = listOfNotNull(location.text("Name"), employee?.text("Name")).joinToString(" ")
        val code = if (bound == null) "API0001" else "API2001"
        answer(code, if (bound == null) "" else "Your referee is now $referee.") {
            putJsonObject("Data") {
                put("LocationName", location.text("Name"))
                put("Name", employee?.text("Name"))
            }
        }
    }
}

/** A shop page of the web views: its title and text, and the member whose cookie came with [req] (none for a visitor). */
internal fun shopPage(page: JsonObject, req: ShopServer.Request): ShopServer.Response {
    val member = req.cookies["auth"]?.removePrefix("member-")?.takeIf { it.isNotEmpty() }?.let { "<p>Signed in as $it</p>" }.orEmpty()
    return ShopServer.Response.html("<html><body><h3>${page.text("Title")}</h3><p>${page.text("Text")}</p>$member</body></html>")
}
