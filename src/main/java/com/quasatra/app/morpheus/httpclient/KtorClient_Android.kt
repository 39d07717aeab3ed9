/*
 * Creates the Android HttpClient on the OkHttp engine with the shared commonConfig and the
 * caller's cookie storage. For production servers it also pins every listed hash to the given
 * domain and to each host in domainList.
 */
package com.quasatra.app.morpheus.httpclient

import com.quasatra.app.morpheus.ServerType
import com.quasatra.app.morpheus.model.ServerConfig
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.cookies.CookiesStorage
import io.ktor.client.plugins.cookies.HttpCookies
import okhttp3.CertificatePinner

public fun ktorClient(
    cookiesStorage: CookiesStorage,
    serverConfig: ServerConfig,
    domain: String
): HttpClient {
    return HttpClient(OkHttp) {
        commonConfig(domain)
        install(HttpCookies) {
            storage = cookiesStorage
        }
        // Only Production gets a pinner; other server types keep OkHttp's default certificate
        // checks.
        when (serverConfig.serverType) {
            ServerType.Production -> {
                engine {
                    config {
                        val builder = CertificatePinner.Builder()

                        for(cert in certificateList) {
                            // With 35 entries and 5 listed hosts, the loops make 35 × 6 = 210 add
                            // calls.
                            builder.add(domain, cert)
                            for(pinDomain in domainList) {
                                builder.add(pinDomain, cert)
                            }
                        }

                        certificatePinner(builder.build())
                    }
                }
            }
            else -> {
                // certificate pinning is only applied to production
            }
        }
    }
}
