/*
 * Holds the server base address and the endpoint paths of the question diary API as string
 * constants. Request URLs are built by joining DOMAIN with one of the paths, and
 * HttpModel.serverUrl can swap the scheme and host at send time. The paths therefore start with a
 * slash, so the joined URL stays well formed.
 */
package com.dordalio.questiondiary.models;

public class HTTPConfig {
    /* page */
    public static final String DOMAIN = "https://app-server.example";

    /* question_diary */
    public static final String JOIN = "/api/question_diary/join.php";
    public static final String LOGIN = "/api/question_diary/login.php";
    public static final String NEXT_DIARY = "/api/question_diary/next_diary.php";
    /**
     * DiaryDetailModel posts diary_idx here and parses the response data into DiaryDetailData.
     */
    public static final String SHOW_DIARY = "/api/question_diary/show_diary.php";
    public static final String WRITE_QUESTION = "/api/question_diary/write_question.php";
    public static final String NICKNAME = "/api/question_diary/nickname.php";
    public static final String DELETE_QUESTION = "/api/question_diary/delete_question.php";
    /**
     * QuestionListModel pages through this with order_num, forum_only and language.
     */
    public static final String SELECT_QUESTION = "/api/question_diary/select_question.php";
    /**
     * BestQuestionListModel uses this with the same parameters as the recent-question list.
     */
    public static final String SELECT_BEST_QUESTION = "/api/question_diary/select_best_question.php";
    public static final String SELECT_REPLY = "/api/question_diary/select_reply.php";
    public static final String WRITE_REPLY = "/api/question_diary/write_reply.php";
    public static final String DELETE_REPLY = "/api/question_diary/delete_reply.php";
    public static final String QUESTION_GOOD = "/api/question_diary/question_good.php";
    public static final String QUESTION_BAD = "/api/question_diary/question_bad.php";
    public static final String RESET_DIARY = "/api/question_diary/initialization.php";
    /**
     * DiaryModel sends a page number here and reads totalPage and list from the response data.
     */
    public static final String SELECT_DIARY = "/api/question_diary/select_diary.php";
    public static final String HISTORY_DIARY = "/api/question_diary/history_diary.php";
    public static final String DELETE_DIARY = "/api/question_diary/delete_diary.php";
    public static final String SELECT_DETAIL_QUESTION = "/api/question_diary/select_detail_question.php";
    public static final String UPDATE_DIARY = "/api/question_diary/update_diary.php";
    public static final String UPDATE_DIARY_QUESTION = "/api/question_diary/update_diary_question.php";
    /**
     * Shared by LatelyQuestionListModel, by MyQuestionListModel with my_question set to 1, and by
     * PopularityQuestionListModel with good set to 2.
     */
    public static final String SELECT_LATELY_QUESTION = "/api/question_diary/select_lately_question.php";
    public static final String CHANGE_PASSWORD = "/api/question_diary/change_password.php";
    public static final String FIND_USER_MESSAGE = "/api/question_diary/find_user_message.php";
    public static final String REPLY_GOOD = "/api/question_diary/reply_good.php";
    public static final String REPLY_BAD = "/api/question_diary/reply_bad.php";
    public static final String WRITE_MESSAGE = "/api/question_diary/write_message.php";
    public static final String FORGOT_PASSWORD = "/api/question_diary/forgot_password.php";
    public static final String SEND_VERIFICATION_EMAIL = "/api/question_diary/send_verification_email.php";
    public static final String FETCH_VERIFY_EMAIL_STATUS = "/api/question_diary/fetch_verify_email_status.php";
    public static final String VERIFY_EMAIL_CODE = "/api/question_diary/verify_email_code.php";
    public static final String CHANGE_NICKNAME = "/api/question_diary/change_nickname.php";
    public static final String CHECK_LOGIN = "/api/question_diary/check_login.php";
    /**
     * PaymentModel.payment posts order_id here and ignores the reply.
     */
    public static final String PAYMENT = "/api/question_diary/payment.php";
    /**
     * PaymentModel.checkPayment asks here for the stored order id, with no parameters beyond the
     * defaults.
     */
    public static final String CHECK_PAYMENT = "/api/question_diary/check_payment.php";
    public static final String CHECK_ANDROID_ID = "/api/question_diary/check_android_id.php";
    public static final String TRANSLATION_SUPPORT_QUESTION = "/api/question_diary/translation_support_question.php";
    public static final String WRITE_TRANSLATION_SUPPORT_QUESTION = "/api/question_diary/write_translation_support_question.php";
    public static final String CHECK_ORDER_REGISTRATION = "/api/question_diary/check_order_registration.php";
}
