/*
 * Holds the server endpoint addresses as constants, most of them built by appending a script name
 * to SERVER_ADDRESS. GET_ORDER and GENERATE_CHECKSUM are written out in full, so changing the base
 * address does not move them. Extending BaseColumns also gives implementers the _ID and _COUNT
 * column names.
 */
package com.mivitra.Server_Configuration;

import android.provider.BaseColumns;

public interface ServerConstants extends BaseColumns {
    String SERVER_ADDRESS="https://server.example/API/TCMS_NEW/";
    String SERVER_LOGO="https://server.example/API/TCMS_NEW/logo.png";
    String PLAN_DATA=SERVER_ADDRESS+"tcms_plans.php";
    String USERS_DATA=SERVER_ADDRESS+"users_data.php";
    String MOTIVATIONAL_POST=SERVER_ADDRESS+"motivational_post.php";

    String SLIDER_UPDATE=SERVER_ADDRESS+"slider_update.php";
    String UPLOAD_DATABASE=SERVER_ADDRESS+"create_database.php";
    String UPLOAD_BACKUP=SERVER_ADDRESS+"upload_backup.php";
    String SMS_VERIFICATION=SERVER_ADDRESS+"sms_verification.php";

    /**
     * STUDENT_DATA is built on STUDENT_API, so it sits one folder below the base address.
     */
    String STUDENT_API=SERVER_ADDRESS+"STUDENT/";
    String STUDENT_DATA=STUDENT_API+"student_data_go.php";

    String SERVER_STUDENT_DATA="https://server.example/API/ACADEMY_DATA/";
    String SERVER_BACKUP="https://server.example/API/BACKUP/";
    String TRANSACTION_STATUS=SERVER_ADDRESS+"transaction_status.php";

    String GET_ORDER="https://server.example/API/TCMS_NEW/order_id_new.php";
    String GENERATE_CHECKSUM="https://server.example/API/TCMS_NEW/generateChecksum.php";
}
