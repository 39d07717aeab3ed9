/*
 * Builds the shared Ktor client setup that the platform factory applies first: a default header
 * carrying the target domain, a 30-second request timeout, lenient JSON decoding, full logging to
 * standard output, a user agent naming the platform, and a status printout for each response. It
 * also holds the host names and SHA-256 public-key pins that the Android factory feeds into
 * OkHttp's certificate pinner for production servers.
 */
package com.quasatra.app.morpheus.httpclient

import com.quasatra.app.morpheus.getPlatform
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.observer.ResponseObserver
import io.ktor.client.request.headers
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * Hosts that receive every pin in certificateList, in addition to the domain passed to the client
 * factory.
 */
val domainList = listOf(
    "service-a.example",
    "service-b.example",
    "service-c.example",
    "service-d.example",
    "service-e.example"
)

/**
 * Pins in OkHttp's "sha256/<base64>" form; a host's connection passes if any of its pins matches a
 * certificate in the chain, so order does not matter and a repeated entry adds nothing.
 */
val certificateList = listOf(
    "sha256/hxqRlPTu1bMS/0DITB1SSu0vd4u/8l8TjPgfaAp63Gc=",
    "sha256/Vfd95BwDeSQo+NUYxVEEIlvkOlWY2SalKK1lPhzOx78=",
    "sha256/QXnt2YHvdHR3tJYmQIr0Paosp6t/nggsEGD4QJZ3Q0g=",
    "sha256/mEflZT5enoR1FuXLgYYGqnVEoZvmf9c2bVBpiOjYQ0c=",
    "sha256/CLOmM1/OXvSPjw5UOYbAf9GKOxImEp9hhku9W90fHMk=",
    "sha256/x4QzPSC810K5/cMjb05Qm4k3Bw5zBn4lTdO/nEW/Td4=",
    "sha256/grX4Ta9HpZx6tSHkmCrvpApTQGo67CYDnvprLg5yRME=",
    "sha256/58qRu/uxh4gFezqAcERupSkRYBlBAvfcw7mEjGPLnNU=",
    "sha256/ICGRfpgmOUXIWcQ/HXPLQTkFPEFPoDyjvH7ohhQpjzs=",
    "sha256/C5+lpZ7tcVwmwQIMcRtPbsQtWLABXhQzejna0wHFr8M=",
    "sha256/diGVwiVYbubAI3RW4hB9xU8e/CH2GnkuvVFZE8zmgzI=",
    "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=",
    "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=",
    "sha256/f0KW/FtqTjs108NpYj42SrGvOB2PpxIVM8nWxjPqJGE=",
    "sha256/f0KW/FtqTjs108NpYj42SrGvOB2PpxIVM8nWxjPqJGE=",
    "sha256/NqvDJlas/GRcYbcWE8S/IceH9cq77kg0jVhZeAPXq8k=",
    "sha256/NqvDJlas/GRcYbcWE8S/IceH9cq77kg0jVhZeAPXq8k=",
    "sha256/9+ze1cZgR9KO1kZrVDxA4HQ6voHRCSVNz4RdTCx4U8U=",
    "sha256/9+ze1cZgR9KO1kZrVDxA4HQ6voHRCSVNz4RdTCx4U8U=",
    "sha256/tYU57KoTkhzNuA0400h1/eZHHFoVnZvu8vpvmZg71hE=",
    "sha256/tYU57KoTkhzNuA0400h1/eZHHFoVnZvu8vpvmZg71hE=",
    "sha256/ZLtb2AMR+j9TvZlATKuHYq1uBIRH0Kl/IZ/OyhZh83w=",
    "sha256/ZLtb2AMR+j9TvZlATKuHYq1uBIRH0Kl/IZ/OyhZh83w=",
    "sha256/JSMzqOOrtyOT1kmau6zKhgT676hGgczD5VMdRMyJZFA=",
    "sha256/JSMzqOOrtyOT1kmau6zKhgT676hGgczD5VMdRMyJZFA=",
    "sha256/G9pa//g3gTgL9wgZj599LbHgZ/FLuep7rnCqwLAwXns=",
    "sha256/G9pa//g3gTgL9wgZj599LbHgZ/FLuep7rnCqwLAwXns=",
    "sha256/fFO133kTXZr2GV72u3OrmMLImVC4krGS3/14TbklpBw=",
    "sha256/fFO133kTXZr2GV72u3OrmMLImVC4krGS3/14TbklpBw=",
    "sha256/s5SRPmhQ/9M4pBTJFJbNff5De6KuZpZr6r1/ZkgUbbE=",
    "sha256/F3CN/yt/rsnLG1IV67JCHZewVDyTb6ydbgK5LyDlxwc=",
    "sha256/F3CN/yt/rsnLG1IV67JCHZewVDyTb6ydbgK5LyDlxwc=",
    "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I=",
    "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I=",
    "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I=",
)

/**
 * Installs plugins on the receiver and returns that same config, so it can be called inside an
 * HttpClient block before engine-specific setup.
 */
public fun HttpClientConfig<*>.commonConfig(
    domain: String
): HttpClientConfig<*> {
    install(DefaultRequest) {
        headers {
            // DefaultRequest adds this header to each request, so callers need not set dc-domain
            // themselves.
            append("dc-domain", domain)
        }
    }
    install(HttpTimeout) {
        // Covers the whole call from sending to receiving the response; going past it fails the
        // request with a timeout exception.
        requestTimeoutMillis = 30000L // 30 seconds
    }
    install(ContentNegotiation) {
        json(Json {
            // Response fields without a matching property are dropped instead of failing decoding;
            // isLenient also accepts unquoted keys and strings.
            ignoreUnknownKeys = true
            isLenient = true
        })
    }
    install(Logging) {
        logger = object : Logger {
            override fun log(message: String) {
                println(message)
            }
        }
        // ALL sends request and response lines, headers and bodies through the println logger
        // above.
        level = LogLevel.ALL
    }
    install(UserAgent) {
        // Calls getPlatform() twice and puts its name and deviceSdk into the User-Agent string
        // sent with each request.
        agent = "Morpheus Ktor client platform=(${getPlatform().name}, sdk=${getPlatform().deviceSdk})"
    }
    install(ResponseObserver) {
        // Runs once a response arrives and only prints its numeric status, leaving the response
        // itself unchanged.
        onResponse { response ->
            println("HTTP status: ${response.status.value}")
        }
    }
    return this
}
