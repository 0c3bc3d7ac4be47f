/*
 * Supplies random phrases for comment hints, comment-success toasts and collection-success toasts
 * from string-array resources. The single enum constant mInstance is the access point. Each getter
 * loads its array on first use through getContext and then returns a random entry. getContext
 * finds the Application by reflection on ActivityThread and caches it.
 */
package com.obtenor.tmui.common.utils;

import android.app.Application;
import android.content.Context;

import com.obtenor.tmui.common.R;

import java.util.Random;

/**
 * 枚举生成随机内容
 */
public enum InteractionRandomWordsUtil {
    mInstance;

    /**
     * 评论词库长度 5
     */
    private static final int RANDOM_LENGTH5 = 5;
    /**
     * 收藏词库长度 7
     */
    private static final int RANDOM_LENGTH7 = 7;

    private static Context sContext;

    /**
     * Each array is loaded once and then kept, since mInstance is the only instance.
     */
    private static String[] mCommentEditTextHintRandomWordsMap;
    private static String[] mCommentSuccessRandomToastMap;
    private String[] mCollectionRandomToastMap;

    /**
     * 随机生成评论提示词
     */
    public String getRandomCommentEditTextHindWords() {
        if (mCommentEditTextHintRandomWordsMap == null) {
            mCommentEditTextHintRandomWordsMap = getContext().getResources()
                    .getStringArray(R.array.comment_input_tips_array);
        }
        Random random = new Random();
        // nextInt(5) yields 0 to 4, so comment_input_tips_array needs at least five entries or the
        // lookup throws ArrayIndexOutOfBoundsException; entries past the fifth are never chosen.
        int index = random.nextInt(RANDOM_LENGTH5);
        return mCommentEditTextHintRandomWordsMap[index];
    }

    /**
     * 随机生成收藏成功toast提示词
     */
    public String getRandomCollectionSucessToastContent() {
        if (mCollectionRandomToastMap == null) {
            mCollectionRandomToastMap = getContext().getResources()
                    .getStringArray(R.array.collection_tips_array);
        }
        Random random = new Random();
        // nextInt(7) yields 0 to 6, so collection_tips_array needs at least seven entries.
        int index = random.nextInt(RANDOM_LENGTH7);
        return mCollectionRandomToastMap[index];
    }

    /**
     * 随机生成评论成功toast提示词
     */
    public String getRandomCommentSucessToastContent() {
        if (mCommentSuccessRandomToastMap == null) {
            mCommentSuccessRandomToastMap = getContext().getResources()
                    .getStringArray(R.array.comment_tips_array);
        }
        Random random = new Random();
        // Same 0 to 4 range, so comment_tips_array also needs at least five entries.
        int index = random.nextInt(RANDOM_LENGTH5);
        return mCommentSuccessRandomToastMap[index];
    }

    private static Context getContext() {
        // On failure the stack trace is printed and null is returned; sContext stays null, so the
        // next call retries the reflection.
        if (sContext == null) {
            try {
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                Object currentActivityThread = activityThread.getDeclaredMethod("currentActivityThread").invoke(null);
                Application context = (Application) activityThread.getDeclaredMethod("getApplication").invoke(currentActivityThread);
                sContext = context.getApplicationContext();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sContext;
    }
}
