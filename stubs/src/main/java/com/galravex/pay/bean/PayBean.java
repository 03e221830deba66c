// Stand-in for the billing SDK's order (see GMPayManager): what the game hands in.
package com.galravex.pay.bean;

public class PayBean {
    private String game_id;
    private String role_id;
    private String role_name;
    private String server_id;
    private String server_name;
    private String trade_no;
    private String price;
    private String props_name;
    private String payplatform2cp;
    private String main_servid;
    private String userId;
    private String prodid;
    private String job_id;
    private String job_name;
    private String role_level;

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProps_name() {
        return props_name;
    }

    public void setProps_name(String props_name) {
        this.props_name = props_name;
    }

    public void setPayplatform2cp(String payplatform2cp) {
        this.payplatform2cp = payplatform2cp;
    }

    public void setMain_servid(String main_servid) {
        this.main_servid = main_servid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProdid() {
        return prodid;
    }

    public void setProdid(String prodid) {
        this.prodid = prodid;
    }

    public void setJob_id(String job_id) {
        this.job_id = job_id;
    }

    public void setJob_name(String job_name) {
        this.job_name = job_name;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }
}
