/*
 * Role, server, job and task fields of create_role, enter_game and role_task events; null fields
 * are left out of the event.
 */
package com.galravex.statistics.bean

class RoleStatisBean {
    var role_id: String? = null
    var role_name: String? = null
    var role_level: String? = null
    var server_id: String? = null
    var server_name: String? = null
    var job_id: String? = null
    var job_name: String? = null
    var task_id: String? = null
    var task_name: String? = null
    var main_servid: String? = null
    var main_server_name: String? = null
}
