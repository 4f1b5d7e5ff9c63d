/*
 * Bundles an endpoint URL, user credentials and project identity as settings.
 */
package com.netease.gpdd.fcount.model

data class AppConfig(
    val proximaUrl: String,
    val proximaUser: String,
    val proximaToken: String,
    val projectName: String,
    val projectSecret: String
)
