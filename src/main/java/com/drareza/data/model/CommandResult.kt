package com.drareza.data.model

/**
 * One entry of an ACS heartbeat's command_results. Nothing in the app reads or fills its members.
 */
class CommandResult
