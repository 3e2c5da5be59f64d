package com.ss.fashion.model;

import java.util.List;

import lombok.Getter;

public class ClothesMixingModel extends CommonModel<List<ClothesMixingModel.ClothesMixingContent>> {

    @Getter
    public static class ClothesMixingContent {
        private String title;
        private String description;
        private String thumbnailName;
        private String youtubeVideoId;
    }
}
