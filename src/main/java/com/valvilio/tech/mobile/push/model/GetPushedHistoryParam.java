package com.valvilio.tech.mobile.push.model;

/**
 * An optional Object that can be used to request historical pushes
 * for a given device
 */
public class GetPushedHistoryParam {

    private final Integer limit;
    private final Integer page;

    GetPushedHistoryParam(Integer limit, Integer page) {
        this.limit = limit;
        this.page = page;
    }

    /**
     * The number of records to be returned per page
     *
     * @return integer representing the page limit
     */
    public Integer getLimit() {
        return limit;
    }

    /**
     * The page number of the result data requested
     *
     * @return integer representing the desired page number
     */
    public Integer getPage() {
        return page;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder edit() {
        return new Builder(this);
    }

    public static class Builder {
        private Integer limit;
        private Integer page;

        public Builder() {

        }

        public Builder(GetPushedHistoryParam param) {
            this.limit = param.getLimit();
            this.page = param.getPage();
        }

        public Builder limit(Integer limit) {
            this.limit = limit;
            return this;
        }

        public Builder page(Integer page) {
            this.page = page;
            return this;
        }

        public GetPushedHistoryParam build() {
            return new GetPushedHistoryParam(limit, page);
        }
    }
}
